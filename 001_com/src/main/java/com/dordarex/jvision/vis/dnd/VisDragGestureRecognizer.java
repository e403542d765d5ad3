/*
 * Lets a user drag images out of a vis with AWT drag and drop. A primary-button press with Shift
 * arms a drag of the parent display's selected images, and Ctrl+Shift arms a drag of the single
 * shown image. The first mouse drag after that fires the gesture, and DragListener starts the drag
 * with a new VisDisplayTransferable. That transferable serves its flavors on request: a file list
 * of JPEGs written by ImageEncoder on a worker thread, the display, its display set, or data from
 * extension providers. The static isSingleImageDrag flag carries the press choice from the
 * recognizer to the transferable.
 */
package com.dordarex.jvision.vis.dnd;

import com.renvorio.pacs.base.lic.LicenseManager;
import com.renvorio.pacs.base.swing.util.ModifierKeys;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.export.image.IImageEncoder;
import com.renvorio.pacs.data.shared.export.image.ImageEncoderFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.image.IViewMouseHandler;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class VisDragGestureRecognizer extends MouseDragGestureRecognizer
{
    private static final ALogger log = ALogger.getLogger(VisDragGestureRecognizer.class);

    /**
     * Static, so every recognizer shares it. mousePressed sets it and dragGestureRecognized reads
     * it, so the most recent qualifying press in any vis decides single versus selection.
     */
    private static boolean isSingleImageDrag = false;

    /**
     * Serves as the gesture listener that starts the drag and as the drag-source listener for the
     * same drag, which it passes as `this` to startDrag.
     */
    private static class DragListener extends DragSourceAdapter implements DragGestureListener
    {
        private DragSource dragSource;
        private Vis2       vis;

        public DragListener(DragSource dragSource, Vis2 vis)
        {
            this.dragSource = dragSource;
            this.vis = vis;
        }

        @Override
        public void dropActionChanged(DragSourceDragEvent dsde)
        {
            // Puts the link-drop cursor back each time the user changes the drop action mid-drag,
            // so the cursor does not follow modifier-key changes.
            dsde.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
        }

        @Override
        public void dragGestureRecognized(DragGestureEvent e)
        {
            // A fresh transferable per drag captures the vis and the single-image choice as they
            // are at gesture time.
            dragSource.startDrag(e, DragSource.DefaultLinkDrop, new VisDisplayTransferable(vis, isSingleImageDrag), this);
        }

    }

    private static class VisDisplayTransferable implements Transferable
    {
        /**
         * Built once when the class is first initialized, so the license check and provider list
         * are read a single time and every later drag offers the same flavors.
         */
        private static final List<DataFlavor> flavors = getSupportedFlavors();
        private Vis2                          vis;
        private boolean                       isSingleImage;

        public VisDisplayTransferable(Vis2 vis, boolean singleImage)
        {
            this.vis = vis;
            this.isSingleImage = singleImage;
            // Tells the vis mouse handler the drag has left the view as soon as the transferable
            // exists, before any drop target asks for data.
            vis.getMouseHandler().externalDragStarted();
        }

        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            return flavors.toArray(new DataFlavor[flavors.size()]);
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return flavors.contains(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
        {
            try
            {
                if (flavor.equals(DataFlavor.javaFileListFlavor))
                {
                    // A relative path, so the folder is created under the process working
                    // directory when it is missing. ImageEncoder writes its JPEGs into this
                    // folder.
                    File file = new File("tmp");
                    if (!file.exists())
                    {
                        file.mkdir();
                    }

                    Vector<File> list = new Vector<File>();// NOPMD

                    final List<VisData> dataToProcess;
                    final VisDisplayData vdd = vis.getData().getParent();
                    // Exports the parent's whole selection unless the drag was armed as
                    // single-image or the vis has no parent display data.
                    if ((vdd != null) && !isSingleImage)
                    {
                        dataToProcess = vdd.getSelectedVis();
                    }
                    else
                    {
                        dataToProcess = Collections.singletonList(vis.getData());
                    }

                    ImageEncoder encoder = new ImageEncoder(dataToProcess);
                    // The calling thread blocks in getResult until run releases the semaphore, so
                    // the worker runs while the caller waits and the call still returns a complete
                    // list.
                    new Thread(encoder, "DragDrop").start();
                    // When encoding failed, getResult returns null. addAll then throws, and the
                    // catch below logs it so the method returns null.
                    list.addAll(encoder.getResult());

                    return list;
                }
                else if (flavor.equals(VisDisplay2.dataFlavor))
                {
                    return vis.getVisDisplay();
                }
                else if (flavor.equals(IDisplaySet.dataFlavor))
                {
                    return vis.getVisDisplay().getData().getDisplaySet();
                }
                // Any other flavor goes to the extension providers in factory order, and the first
                // one that claims it supplies the data.
                Collection<IVisDisplayDataFlavorProvider> flavorProviders =
                    VisDisplayDataFlavorProviderFactory.getInstance().getVisDisplayDataFlavorProvider();
                if (flavorProviders != null)
                {
                    for (IVisDisplayDataFlavorProvider flavorProvider : flavorProviders)
                    {
                        if (flavorProvider.isFlavorSupported(flavor))
                        {
                            return flavorProvider.getTransferData(flavor, vis);
                        }

                    }
                }
            }
            catch (Exception e)
            {
                // Every failure, including ones from providers, is logged here and ends in the
                // null return below.
                log.error("VisDragGestureRecognizer", e);
            }
            return null;
        }

        /**
         * The list order is the preference order reported to drop targets. The file list comes
         * first when the export license or the product check allows it, then the display and
         * display-set flavors, then provider flavors with duplicates skipped.
         */
        private static List<DataFlavor> getSupportedFlavors()
        {
            List<DataFlavor> supportedFlavors = new ArrayList<DataFlavor>();
            if (LicenseManager.getInstance().getLicense("IMAGE_EXPORT_DD") != null
                || Product.isCDViewer())
            {
                supportedFlavors.add(DataFlavor.javaFileListFlavor);
            }
            supportedFlavors.add(VisDisplay2.dataFlavor);
            supportedFlavors.add(IDisplaySet.dataFlavor);
            Collection<IVisDisplayDataFlavorProvider> flavorProviders =
                VisDisplayDataFlavorProviderFactory.getInstance().getVisDisplayDataFlavorProvider();
            if (flavorProviders != null)
            {
                for (IVisDisplayDataFlavorProvider flavorProvider : flavorProviders)
                {
                    DataFlavor[] providedFlavors = flavorProvider.getSupportedFlavors();
                    if (providedFlavors != null)
                    {
                        for (DataFlavor providedFlavor : providedFlavors)
                        {
                            if (!supportedFlavors.contains(providedFlavor))
                            {
                                supportedFlavors.add(providedFlavor);
                            }
                        }
                    }
                }
            }
            return supportedFlavors;
        }
    }

    /**
     * Encodes each vis to a JPEG on a worker thread. getResult blocks on a semaphore that starts
     * at zero until run has finished.
     */
    private static class ImageEncoder implements Runnable
    {
        /**
         * One JPEG encoder shared by every ImageEncoder and its worker thread.
         */
        private static final IImageEncoder ENCODER             = ImageEncoderFactory.INSTANCE.createJPEGEncoder();

        private List<VisData >             toProcess;

        private List<File>                 result;
        /**
         * Starts with zero permits so getResult waits until run's finally block adds one.
         */
        private Semaphore                  done                = new Semaphore(0);

        private ImageEncoder(List<VisData> toProcess)
        {
            this.toProcess = toProcess;
        }

        public List<File> getResult()
        {
            // Returns once run has finished. The result is null if a capture or encode failed.
            done.acquireUninterruptibly();
            return result;
        }

        public void run()
        {
            try
            {
                List<File> resultInt = new ArrayList<File>(toProcess.size());
                Set<String> usedKeys = new HashSet<String>(toProcess.size());
                for (VisData vd : toProcess)
                {
                    IFrameObjectData od = vd.getFrameData();
                    String oID = od.getSOPInstanceUID();
                    // Makes file names unique within one export. Three images with instance UID X
                    // become X.jpg, X_1.jpg and X_2.jpg.
                    if (usedKeys.contains(oID))
                    {
                        int counter = 1;
                        while (usedKeys.contains(oID + "_" + counter))
                            counter++;
                        oID = oID + "_" + counter;
                    }
                    usedKeys.add(oID);

                    File f = new File("tmp/" + oID + ".jpg");
                    // Removes an earlier file of the same name so the encoder writes to a fresh
                    // file.
                    if (f.exists())
                        f.delete();
                    ENCODER.encode(f, vd.getView().captureImage()); // NOPMD
                    resultInt.add(f);
                    // The files are removed only when the JVM exits, so they stay in place while
                    // the drop target reads them.
                    f.deleteOnExit();
                }
                // Published only after every image is written, so an exception leaves result null
                // instead of a partial list.
                this.result = resultInt;
            }
            finally
            {
                // Releasing in finally means getResult returns even when a capture or encode
                // throws.
                done.release();
            }
        }
    }

    private static final long serialVersionUID = -4150786648176674043L;

    private Vis2              vis;
    private boolean           isDragAllowed    = false;

    public VisDragGestureRecognizer(Vis2 vis, DragSource ds, Component c, int act)
    {
        // The listener gets the same DragSource the recognizer is registered with, so the drag
        // starts on that source.
        super(ds, c, act, new DragListener(ds, vis));
        this.vis = vis;
    }

    public void mouseDragged(MouseEvent e)
    {
        if (isDragAllowed)
        {
            // Cleared before firing, so one press yields one gesture and later drag events are
            // ignored until the next qualifying press.
            isDragAllowed = false;
            // Records the triggering event in the recognizer's event list, which the
            // DragGestureEvent then carries. The gesture always reports the copy action.
            appendEvent(e);
            fireDragGestureRecognized(DnDConstants.ACTION_COPY, e.getPoint());
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        // Reset on every press so a drag can only follow a press that qualifies below.
        isDragAllowed = false;
        // A press is ignored while an ROI is being drawn, for any button other than the first, or
        // when it is part of a double or later click.
        if (!isROICreationInProgress() && (e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 1))
        {
            int modifier = ModifierKeys.getExtendedModifier(e);

            // Needs an exact match of the modifier set. Shift plus Alt, for example, matches
            // neither branch and arms no drag.
            if (modifier == (InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK))
            {
                isDragAllowed = true;
                isSingleImageDrag = false;
            }
            else if (modifier == (InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK))
            {
                isDragAllowed = true;
                isSingleImageDrag = true;
            }
        }
    }

    /**
     * False when the vis has no view mouse handler.
     */
    private boolean isROICreationInProgress()
    {
        final IViewMouseHandler viewMouseHandler = vis.getViewMouseHandler();
        return viewMouseHandler != null && viewMouseHandler.roiCreationInProgress();
    }
}
