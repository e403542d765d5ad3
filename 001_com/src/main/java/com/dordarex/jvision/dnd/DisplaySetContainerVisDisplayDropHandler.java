/*
 * Handles display sets dragged onto a VisDisplay2. While dragging, it shows drop regions on the
 * target; on drop, it loads the set into a display, optionally inserting a new display first and
 * scrolling to a matching position. dragEnter chooses the regions: insert, the region of each
 * registered IDisplaySetDropHandler that accepts the set, and auto-scroll when the frames of
 * reference match. handleDrop reads those regions back to decide what to do. dragOver,
 * dropActionChanged and drop accept only a link action carrying the display set flavor, and
 * chooseAction prefers link, then copy.
 */
package com.dordarex.jvision.dnd;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.sync.ISynchronizationPosition;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImagePlaneInformation;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.VisDisplayUtils;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplay2.DropRegionType;
import com.dordarex.jvision.vis.dnd.IVisDisplayDropHandler;
import com.dordarex.jvision.vis.event.VisNavigationEvent;
import com.dordarex.util.message.Message;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.swing.JOptionPane;

public class DisplaySetContainerVisDisplayDropHandler implements IVisDisplayDropHandler {

    private final static ALogger log = ALogger.getLogger(DisplaySetContainerVisDisplayDropHandler.class);

    /**
     * Returns true as soon as the display set flavor is offered, even if extraction fails or the
     * display is empty; in those cases no region is shown.
     */
    @Override
    public boolean dragEnter(DropTargetDragEvent dtde, VisDisplay2 vd) {
        Transferable tr = dtde.getTransferable();

        for (DataFlavor df : tr.getTransferDataFlavors()) {
            if (IDisplaySet.dataFlavor.equals(df)) {
                IDisplaySet displaySet = extractDisplaySet(tr);
                // Regions are shown only over a display that already has data, which
                // isEqualFrameOfReference needs because it reads the target's display set.
                if ((displaySet != null) && vd.hasData()) {
                    boolean isRepaintRequired = false;
                    // Each region is shown only if not already visible; isRepaintRequired records
                    // whether anything new appeared, so repaint runs only then.
                    if (!vd.isShowingDropRegion(DropRegionType.INSERT)) {
                        vd.showDropRegion(DropRegionType.INSERT);
                        isRepaintRequired = true;
                    }
                    // Handlers come from the factory sorted by descending priority, and each one
                    // adds its own region type only when it accepts this set.
                    for (IDisplaySetDropHandler handler : DisplaySetDropHandlerFactory.getInstance()
                            .getDisplaySetDropHandlers()) {
                        DropRegionType type = handler.getType();
                        if (!vd.isShowingDropRegion(type) && handler.isEnabled(vd, displaySet)) {
                            vd.showDropRegion(type);
                            isRepaintRequired = true;
                        }
                    }
                    // Auto-scroll is offered only while the registration region is not showing and
                    // both sets share a frame of reference UID.
                    if (!vd.isShowingDropRegion(DropRegionType.REGISTRATION) && isEqualFrameOfReference(vd, displaySet)) {
                        vd.showDropRegion(DropRegionType.AUTO_SCROLL);
                        isRepaintRequired = true;
                    }
                    if (isRepaintRequired) {
                        vd.repaint();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Any failure, including an unsupported flavor, is logged and turned into null, so callers
     * only need a null check.
     */
    private static IDisplaySet extractDisplaySet(Transferable tr) {
        try {
            return (IDisplaySet) tr.getTransferData(IDisplaySet.dataFlavor);
        } catch (Exception e) {
            log.error("Extracting display set from Transferable failed", e); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Requires the target to have data; a null target UID counts as no match.
     */
    private static boolean isEqualFrameOfReference(VisDisplay2 targetDisplay, IDisplaySet draggedDisplaySet) {
        String targetFrameOfReferenceUID = targetDisplay.getData().getDisplaySet().getFrameOfReferenceUID();
        return (targetFrameOfReferenceUID != null) && targetFrameOfReferenceUID.equals(draggedDisplaySet.getFrameOfReferenceUID());
    }

    @Override
    public boolean dragOver(DropTargetDragEvent dtde, VisDisplay2 vd) {
        Transferable tr = dtde.getTransferable();

        for (DataFlavor df : tr.getTransferDataFlavors()) {
            // Only a link drop is accepted, so copy or move drops are refused over the display.
            if (IDisplaySet.dataFlavor.equals(df) && dtde.getDropAction() == DnDConstants.ACTION_LINK) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dropActionChanged(DropTargetDragEvent dtde) {
        Transferable tr = dtde.getTransferable();

        for (DataFlavor df : tr.getTransferDataFlavors()) {
            if (IDisplaySet.dataFlavor.equals(df) && dtde.getDropAction() == DnDConstants.ACTION_LINK) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dragExit(DropTargetEvent dte, VisDisplay2 vd) {
        // Clears every region on the display, including regions this handler did not show.
        vd.hideAllDropRegions();
    }

    @Override
    public boolean drop(DropTargetDropEvent dtde) {
        Transferable tr = dtde.getTransferable();

        for (DataFlavor df : tr.getTransferDataFlavors()) {
            if (IDisplaySet.dataFlavor.equals(df) && dtde.getDropAction() == DnDConstants.ACTION_LINK) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the drop action on success. It returns ACTION_NONE when the set is null, when the
     * user declines the insertion, when inserting after the last display, or when any exception
     * occurs.
     */
    @Override
    public int handleDrop(VisDisplay2 vd, DropTargetDropEvent dtde) {
        try {
            IDisplaySet displaySet = (IDisplaySet) dtde.getTransferable().getTransferData(IDisplaySet.dataFlavor);
            if (displaySet == null) {
                return DnDConstants.ACTION_NONE;
            }

            // The display's own handling comes first; if it takes the drop, the insert and load
            // steps below are skipped.
            if (vd.handleDropAction(dtde, displaySet)) {
                return dtde.getDropAction();
            }

            int[] dropLocation = vd.getDropLocation(dtde);

            int xp = dropLocation[0];
            int yp = dropLocation[1];
            
            // Tested before the regions are hidden at the insert step, because the test depends on
            // the region being visible.
            boolean isAutoScrollRequested = vd.isInsideVisibleDropRegion(DropRegionType.AUTO_SCROLL, xp, yp);
            
            // The insert rectangles are consulted only when the insert region is shown; a point
            // inside neither rectangle loads the set into vd itself.
            if (vd.isShowingDropRegion(DropRegionType.INSERT)) {
                // check if drop is in insert before or insert after rectangle
                boolean insertBefore = vd.getDropInsertRectBefore().contains(xp, yp);
                boolean insertAfter = vd.getDropInsertRectAfter().contains(xp, yp);
                if (insertBefore)
                    log.debug("INSERT BEFORE"); //$NON-NLS-1$
                if (insertAfter)
                    log.debug("INSERT AFTER"); //$NON-NLS-1$
                // Regions are cleared before any dialog opens or the display list changes.
                vd.hideAllDropRegions(); // clear possible renderings on other displays
                if (insertBefore) {
                    // When checkInsertBefore returns false, the insertion needs confirmation, and
                    // any answer but yes aborts the drop.
                    if (!VisDisplayUtils.checkInsertBefore(JVision2.getMainFrame().getDisplays(), vd, true)) {
                        int ret = Message.yesNo(Messages.getString("VISDISPLAY_INSERT_ASK_REMOVE_LAST_DISPLAY"));//$NON-NLS-1$
                        if (ret != JOptionPane.YES_OPTION)
                            return DnDConstants.ACTION_NONE;
                    }
                    // vd now refers to the newly inserted display, so the set loads there rather
                    // than into the display it was dropped on.
                    vd = VisDisplayUtils.insertDisplayBefore(JVision2.getMainFrame().getDisplays(), vd, true);
                } else if (insertAfter) {
                    // Inserting after is done as inserting before the next display. For example, a
                    // drop on index 2 of 4 displays inserts before index 3, and a drop on index 3
                    // (3 >= 4 - 1) is refused.
                    int pos = JVision2.getMainFrame().getDisplays().indexOf(vd);
                    if (pos >= JVision2.getMainFrame().getDisplays().size() - 1)
                        return DnDConstants.ACTION_NONE;
                    VisDisplay2 dispAfter = JVision2.getMainFrame().getDisplays().get(pos + 1);
                    if (!VisDisplayUtils.checkInsertBefore(JVision2.getMainFrame().getDisplays(), dispAfter, true)) {
                        int ret = Message.yesNo(Messages.getString("VISDISPLAY_INSERT_ASK_REMOVE_LAST_DISPLAY"));//$NON-NLS-1$
                        if (ret != JOptionPane.YES_OPTION)
                            return DnDConstants.ACTION_NONE;
                    }
                    vd = VisDisplayUtils.insertDisplayBefore(JVision2.getMainFrame().getDisplays(), dispAfter, true);
                }
            }

            // The current patient's key image display set for this study group is shown in a 1x1
            // layout.
            IPatientRepresentation patRep = DataSelectionManager.getInstance().getCurrentPatient();
            if ((patRep != null) && (displaySet == patRep.getDecompositionRuntime().getKeyImageDisplaySet(
                displaySet.getStudyGroup()))) {
                vd.setLytMode(1, 1);
            }

            // The reference plane is read from the display's current state before initVisDisplay
            // loads the dropped set.
            IImagePlaneInformation referenceImage;
            if (isAutoScrollRequested && isEqualFrameOfReference(vd, displaySet)) {
                referenceImage = vd.getSynchronizationManager().getActiveImagePlaneInformation();
            } else {
                referenceImage = null;
            }

            vd.initVisDisplay(displaySet, null, true, ActivationMode.MANUAL);
            
            // After loading, the display moves to the position matching the earlier plane; if none
            // is found, it keeps its initial position.
            if (referenceImage != null) {
                ISynchronizationPosition position = vd.getSynchronizationManager()
                        .searchAppropriateSynchronizationPosition(referenceImage);
                if (position != null) {
                    vd.getNavigationHandler().handleNavigationEvent(
                            VisNavigationEvent.createAbsoluteMoveEvent(position.getNavigationIndex()));
                }
            }

            return dtde.getDropAction();
        } catch (Exception e) {
            log.error("drop", e); //$NON-NLS-1$
            return DnDConstants.ACTION_NONE;
        } finally {
            // Runs on every exit, including the early returns and the handled-by-display case.
            vd.hideAllDropRegions();
        }
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public int chooseAction(DropTargetDragEvent dtde) {
        // Link is chosen whenever the source allows it, then copy; because only link drops are
        // accepted, a source offering only copy is refused.
        int sourceAction = dtde.getSourceActions();
        if ((sourceAction & DnDConstants.ACTION_LINK) == DnDConstants.ACTION_LINK) {
            return DnDConstants.ACTION_LINK;
        } else if ((sourceAction & DnDConstants.ACTION_COPY) == DnDConstants.ACTION_COPY) {
            return DnDConstants.ACTION_COPY;
        } else {
            return dtde.getDropAction();
        }
    }
}
