package com.dordarex.jvision.overlay.localizer;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.overlay.MiniLocalizerOverlay;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps static localizer state for all displays and pushes localizer updates to the image views.
 * Mini localizer sync data is grouped per display, so that several mini localizers on one display
 * are reused per localizer and get staggered positions. When a display's data changes,
 * notifyAllLocalizers tells every other display that shares its frame of reference, and is not
 * parallel to it, to draw the localizer, and clears it everywhere else.
 */
public class LocalizerManager {

    /**
     * Lists hold only MiniLocalizerSyncData, as the casts on lookup require; a display's entry is
     * removed once its list becomes empty.
     */
    private static final Map<VisDisplay2, List<Object>> miniLocalizerDisplayVectors = new HashMap<>();
    private static boolean isFastRepaintInProgress = false;
    private static final MainFrame2 mf = JVision2.getMainFrame();

    private static final ALogger log = ALogger.getLogger(LocalizerManager.class);

    public static void clear() {
        miniLocalizerDisplayVectors.clear();
    }

    /**
     * Returns the existing sync data for loc's localizer on this display, or else creates, stores
     * and returns new data; loc only supplies the renderer and localizer.
     */
    public static MiniLocalizerSyncData getMiniLocalizerSyncData(VisDisplay2 vis, MiniLocalizerSyncData loc) {

        // correct place to create a MiniLocalizer: there may be already one !!
        List<Object> viss;
        MiniLocalizerSyncData mlsd;
        if (miniLocalizerDisplayVectors.containsKey(vis)) {
            viss = miniLocalizerDisplayVectors.get(vis);
            //check if there is already any localizer sync data
            for (int i = 0; i < viss.size(); i++) {
                // Matching is by localizer identity, not equals.
                if (((MiniLocalizerSyncData) viss.get(i)).localizer == loc.localizer) {
                    //if data for this localizer was already created, reuse it
                    return (MiniLocalizerSyncData) viss.get(i);
                }
            }
            //if not, create new MiniLocalizerSyncData with offset to other mini localizers
            mlsd = new MiniLocalizerSyncData(loc.renderer, loc.localizer,
                    0.05 + (viss.size() - 1) * 0.225, 0.05, 0.2, 0.2);
            // The first mini localizer of a display sits at x 0.75. Later ones are placed from the
            // left, e.g. with one existing entry at x 0.05 and with two at 0.275, each 0.2 wide
            // with a 0.025 gap.
            viss.add(mlsd);
            return mlsd;
        } else {
            //create new localizer in a default position
            mlsd = new MiniLocalizerSyncData(loc.renderer, loc.localizer, 0.75, 0.05, 0.2, 0.2);
            viss = new ArrayList<>();
            viss.add(mlsd);
            miniLocalizerDisplayVectors.put(vis, viss);
        }
        return mlsd;
    }

    /**
     * Removes the overlay's sync object through the list's equals and drops the display entry when
     * nothing is left.
     */
    public static void removeMiniLocalizerFrom(VisDisplay2 vis, MiniLocalizerOverlay loc) {
        if (miniLocalizerDisplayVectors.containsKey(vis)) {
            List<Object> viss = miniLocalizerDisplayVectors.get(vis);
            viss.remove(loc.getSync());
            if (viss.isEmpty()) {
                miniLocalizerDisplayVectors.remove(vis);
            }
        }
    }

    public static void clearDisplay(VisDisplay2 display) {
        miniLocalizerDisplayVectors.remove(display);
    }

    public static boolean isFastRepaintInProgress() {
        return isFastRepaintInProgress;
    }

    public static void setFastRepaintInProgress(boolean flag) {
        LocalizerManager.isFastRepaintInProgress = flag;
    }

    /* sync localizers of all displays */

    private static void sendEmptyLocalizer() {
        for (VisDisplay2 vd : mf.getDisplays()) {
            sendEmptyLocalizer2Display(vd);
        }
    }

    /**
     * Clearing calls localizerHandleUpdate(null, null) on each ImgView2 of the display; other view
     * types are skipped.
     */
    private static void sendEmptyLocalizer2Display(VisDisplay2 vd) {
        for (Vis2 vis : vd.getVisViews()) {
            View view = vis.getView();
            if (view instanceof ImgView2) {
                ((ImgView2) view).localizerHandleUpdate(null, null);
            }
        }
    }

    /**
     * Clears all localizers and redraws them for the last modified display.
     */
    public static void refreshAllLocalizer() {
        // Clearing first means displays outside the last modified data's frame of reference keep
        // no stale localizer.
        sendEmptyLocalizer();
        if (VisData.getLastModified() != null) {
            notifyAllLocalizers(VisData.getLastModified().getParent());
        }
    }

    /**
     * Updates the localizer of the given view from the last modified data if both
     * share the frame of reference.
     */
    public static void notifyLocalizersOfView(ImgView2 view) {
        if (VisData.getLastModified() == null) {
            return;
        }

        VisData lastModified = VisData.getLastModified();
        String frameOfReferenceUID = view.getImageInformation().getFrameOfReferenceUID();
        if (frameOfReferenceUID == null) {
            return;
        }
        IImageInformation ii = lastModified.getImageInformation();
        // Both UIDs must be present and equal, and the update carries NotChecked because no
        // parallelity test is made here.
        if (ii != null && frameOfReferenceUID.equals(ii.getFrameOfReferenceUID())) {
            view.localizerHandleUpdate(lastModified.getParent(), DisplayLocalizerInfo.ParallelityCheckResult.NotChecked);
        }
    }

    /**
     * Updates the localizers of all displays for the given display data.
     *
     * @param displayData the displayed image
     */
    public static void notifyAllLocalizers(VisDisplayData displayData) {
        // Data that is empty or comes from a non-default plugin cannot drive localizers, so every
        // display is cleared.
        if (!displayData.hasData() || !displayData.getPlugin().isDefaultPlugin()) {
            sendEmptyLocalizer();
            return;
        }
        DisplayLocalizerInfo displayLocalizer = displayData.getLocalizerInfo();

        String frameOfReferenceUID = displayData.getDisplaySet().getFrameOfReferenceUID();
        if (frameOfReferenceUID == null) {
            sendEmptyLocalizer();
            return;
        }
        for (VisDisplay2 vd : mf.getDisplays()) {

            // The source display never shows its own localizer, so it is cleared.
            if (vd.getData() == displayData) {
                sendEmptyLocalizer2Display(vd);
            } else if (vd.hasData() && vd.getData().getPlugin().isDefaultPlugin()) {
                try {
                    if (frameOfReferenceUID.equals(vd.getData().getDisplaySet().getFrameOfReferenceUID())) {
                        DisplayLocalizerInfo.ParallelityCheckResult result = displayLocalizer.checkParallel(vd.getData());
                        // Localizers are drawn for NotParallel and NotChecked results; a Parallel
                        // result falls through to clearing.
                        if (result != DisplayLocalizerInfo.ParallelityCheckResult.Parallel) {
                            /*
							 * For all same-FoR views draw the localizer
                             */
                            for (Vis2 vis : vd.getVisViews()) {
                                // A view that is not an ImgView2 throws here into the catch, which
                                // leads to clearing that display.
                                ImgView2 view = (ImgView2) vis.getView();
                                if (view != null) {
                                    view.localizerHandleUpdate(displayData, result);
                                }
                            }
                            // Skipping the clearing step at the end of the loop body keeps the
                            // localizer that was just drawn.
                            continue;
                        }
                    }
                } catch (Exception e) {
                    // A failure on one display is logged and that display is cleared, while the
                    // loop goes on to the other displays.
                    log.warn("Error on localizer notifying", e);
                }
                //Clear localizer if image contains no information needed to draw localizer
                sendEmptyLocalizer2Display(vd);
            }
        }
    }
}
