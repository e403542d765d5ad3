/*
 * Shows a Swing component in place of an image. On visSet it clears the Vis2 panel, hides its
 * mouse handler, lays the component from getContentPane into its center and installs drag and drop
 * on it; cleanUp undoes both. The image-related View callbacks do nothing, and a capture comes
 * from the screen. Subclasses supply the content pane and may override the DnD component and drop
 * listener. isInstalledInVis gates every undo step, so nothing is restored once the pane is no
 * longer inside the vis.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.jvision.actioncontext.ActionContextManager;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.info.ImageState;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.jvision.vis.VisMouseHandler;
import com.dordarex.jvision.vis.dnd.VisDisplayDropTargetListener;
import com.dordarex.jvision.vis.dnd.VisDragGestureRecognizer;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public abstract class AbstractPanelPluginView extends View {

    private static final ALogger LOG = ALogger.getLogger(AbstractPanelPluginView.class);
    
    private Vis2 vis2;
    private Component contentPane;
    private DragAndDropHandler dndHandler;

    public AbstractPanelPluginView(IFrameObjectData fod) {
        super(fod);
    }

    @Override
    public VisHRSet getHRSet(VisHRSet oldset, Vis2 vis2) {
        return null;
    }

    @Override
    public BufferedImage getImage() {
        return null;
    }

    @Override
    public BufferedImage captureImage() {
        // getBounds is relative to the parent, so the location is replaced with the on-screen one
        // that Robot expects; the display must be showing.
        Rectangle bounds = getVisView().getVisDisplay().getBounds();
        bounds.setLocation(getVisView().getVisDisplay().getLocationOnScreen());
        try {
			return new Robot().createScreenCapture(bounds);
		} catch (AWTException e) {
			// Robot fails where the platform does not allow screen capture; the caller then gets
			// null.
			LOG.error("Error on capturing image", e);
			return null;
		}
    }

    @Override
    public void cleanUp() {
        // Undo happens only while the content pane is still inside the vis; DnD is removed before
        // restoreVis clears the vis children.
        if(isInstalledInVis()) {
            if (dndHandler != null) {
                dndHandler.uninstall();
            }
            restoreVis();
        }
        super.cleanUp();
    }

    @Override
    public boolean isFunctional() {
        return true;
    }

    @Override
    public boolean showContextMenu() {
        return false;
    }

    @Override
    public void visSet(Vis2 v) {
        // The previous DnD hookup is removed before a new vis or content pane replaces it.
        if(isInstalledInVis() && dndHandler != null) {
            dndHandler.uninstall();
        }
        
        // With a null vis the fields keep their earlier values and only the superclass is told.
        if(v != null) {
            this.vis2 = v;
            // getContentPane receives null when the vis has no data.
            contentPane = getContentPane(v.hasData() ? v.getData().getFrameData() : null);
            setupVis(vis2, contentPane);
            
            Component c = getDragAndDropComponent(contentPane);
            // A null DnD component skips installation and leaves dndHandler as it was.
            if(c != null) {
                dndHandler = DragAndDropHandler.install(vis2, c, getDropTargetListener(vis2));
            }
        }
            
        super.visSet(v);
    }

    @Override
    public void reset() {
        // not needed here
    }

    @Override
    public IMutableImageState getImageState() {
        return ImageState.getDefaultImageState();
    }

    @Override
    public String getVisualType() {
        return ""; //$NON-NLS-1$
    }

    @Override
    public void paint(RGBBufferedImageHolder bi) {
        // there is no image
    }

    @Override
    public void repaint() {
        // not needed here
    }

    @Override
    public void onCanvasSizeChanged(boolean realChange) {
        // not needed here
    }

    @Override
    public void handleHotRegionPressed(HotRegion hr, MouseEvent e) {
        // not needed here
    }

    @Override
    public void handleHotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel) {
        // not needed here
    }

    @Override
    public void handleHotRegionReleased(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs) {
        // not needed here
    }
    
    public final boolean isInstalledInVis() {
        // Needs both fields set and the content pane still somewhere under the vis in the
        // component tree.
        return vis2 != null && contentPane != null && SwingUtilities.isDescendingFrom(contentPane, vis2);
    }

    /**
     * Get the content pane which will be layered into the vis
     */
    protected abstract Component getContentPane(IFrameObjectData fod);

    /**
     * Get the component on which DnD will be installed
     */
    protected Component getDragAndDropComponent(Component contentPane) {
        return contentPane;
    }

    /**
     * Implements DnD on the vis
     */
    protected DropTargetListener getDropTargetListener(Vis2 vis2) {
        return new DefaultDropTargetListener(vis2);
    }    
    
    private void setupVis(Vis2 newVis, Component c) {
        VisMouseHandler visMouseHandler = newVis.getMouseHandler();
        if (visMouseHandler != null) {
            // The mouse handler is hidden while the embedded component fills the vis; restoreVis
            // shows it again.
            visMouseHandler.setVisible(false);
        }
        newVis.removeAll();
        newVis.setLayout(new BorderLayout());
        newVis.add(c, BorderLayout.CENTER);
        newVis.setBorder(ComponentFactory.instance.createEmptyBorder(1));
        // revalidate makes the new BorderLayout lay out the added component.
        newVis.revalidate();
    }
    
    private void restoreVis() {
        vis2.setBorder(null);
        vis2.removeAll();
        // A null layout gives the vis back absolute positioning of its children.
        vis2.setLayout(null);
        VisMouseHandler mouseHandler = vis2.getMouseHandler();
        if (mouseHandler != null) {
            mouseHandler.setVisible(true);
        }
    }
    
    public class DefaultMouseHandler extends MouseAdapter {
 
        @Override
        public void mousePressed(MouseEvent mE) {
            // Only a press on a vis with data that is not yet the last-modified one changes it and
            // notifies the action context with the display's data.
            if (vis2 != null && vis2.hasData() && VisData.getLastModified() != vis2.getData()) {
                vis2.makeTheLastModified();
                ActionContextManager.singleton.contextChanged(vis2.getVisDisplay().getData());
            }            
        }
        
        protected boolean isLastModified() {
            // Compares the main frame's last-modified display with the display this vis belongs
            // to.
            return vis2 != null && vis2.hasData() && JVision2.getMainFrame().getLastModifiedDisplay() == vis2.getVisDisplay();
        }
    }
    
    protected static class DefaultDropTargetListener extends VisDisplayDropTargetListener {

        /**
         * Kept so subclasses can reach the vis; the superclass receives only its display.
         */
        private final Vis2 vis2;
        
        public DefaultDropTargetListener(Vis2 vis2) {
            super(vis2.getVisDisplay());
            this.vis2 = vis2;
        }
        
        public final Vis2 getVis() {
            return vis2;
        }
        
    }
    
    private static class DragAndDropHandler {
        
        private final DropTarget dt;
        private final VisDragGestureRecognizer dragRecognizer;
        
        private DragAndDropHandler(DropTarget dt, VisDragGestureRecognizer dragRecognizer) {
            this.dt = dt;
            this.dragRecognizer = dragRecognizer;
        }
        
        public static DragAndDropHandler install(Vis2 vis2, Component c, DropTargetListener l) {
            // The drop target registers on the component when constructed; the gesture recognizer
            // gets a fresh DragSource and a mask allowing copy, move and link.
            return new DragAndDropHandler(
                    new DropTarget(c, l), 
                    new VisDragGestureRecognizer(vis2, new DragSource(), c, 
                            TransferHandler.COPY_OR_MOVE|TransferHandler.COPY|TransferHandler.MOVE|TransferHandler.LINK));
        }
        
        public void uninstall() {
            // Detaching the recognizer's component stops drag gestures; clearing the component's
            // drop target stops drops.
            dragRecognizer.setComponent(null);
            
            Component c = dt.getComponent();
            if (c != null) {
                c.setDropTarget(null);
            }
        }
    }
    
}
