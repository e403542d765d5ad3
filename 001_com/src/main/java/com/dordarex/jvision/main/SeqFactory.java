/*
 * Turns views into secondary-capture series and shows them. captureViews picks either a
 * full-screen capture or an image capture of the given views. In Append mode it first finds the
 * patient's latest unsaved secondary-capture display set and has the capture extend that display
 * set's series. It then runs the capture and adds the first resulting series to the display.
 * captureViewsAsSeriesData runs an image capture with a chosen overlay mode and returns the series
 * without displaying them.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.VisData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SeqFactory {

    /**
     * Normal creates a new series, Append extends the last unsaved capture, and FullScreen ignores
     * the view list.
     */
    public static enum SCType { Normal, Append, FullScreen };

    public static void captureViews(List<VisData> vv, SCType type) {
        // Capturing is skipped entirely in the CD viewer product.
        if (Product.isCDViewer()) {
            return;
        }

        // An empty view list is allowed only for FullScreen, so Append can safely read vv.get(0)
        // below.
        if (type != SCType.FullScreen && vv.isEmpty()) {
            return;
        }

        IDisplaySet toAppend = null;
        DataManager dataManager = DataManager.getInstance();
        ISeriesData serie = null;
        IPatientRepresentation patRep = null;
        if (type == SCType.Append) {
            serie = vv.get(0).getFrameData().getMainFrame().getParent();
            // The patient representation is found through the key two parents above the first
            // view's series.
            patRep = dataManager.getPatientRepresentation(serie.getParent().getParent().getKey());
            // find the last non-saved secondary capture display set
            IDisplaySet[] dss = patRep.getDecompositionRuntime().getDisplaySets();
            // Walks from the end so the most recent unsaved secondary-capture display set is
            // chosen; if none exists, Append behaves like Normal.
            for (int i = dss.length - 1; i >= 0; --i) {
                IDisplaySet ds = dss[i];
                if (ds.isSecondaryCapture()
                    && !ds.isSecondaryCaptureSaved()) {
                    toAppend = ds;
                    break;
                }
            }
            if (toAppend != null) {
                serie = toAppend.getOneObject().getParent();
            }
        }
        SecondaryCapture capture = null;

        if (type == SCType.FullScreen) {
            capture = SecondaryCapture.createFullScreenCapture();
        } else {
            capture = SecondaryCapture.createImageCapture(vv);
        }

        if (type == SCType.Append && toAppend != null) {
            serie = toAppend.getOneObject().getParent();
            // Hands the existing series and its parent to the capture so the new images extend
            // that series instead of starting a new one.
            capture.putSCSeries(serie.getParent(), serie);
        }

        capture.run();

        Collection<ISeriesData> seriesData = capture.getSeriesData();
        // Returns without changing the display when the capture produced no series.
        if (seriesData.isEmpty()) {
            return;
        }

        if (seriesData.size() > 1 && type == SCType.Append) {
            // When the capture produced several series, Append falls back to Normal, so the old
            // display set is kept.
            type = SCType.Normal;
        }
        // Only the first series is taken and displayed.
        serie = seriesData.iterator().next();
        if (type == SCType.Append && toAppend != null) {
            // replace the old display set by the extended series
            dataManager.removeDisplaySet(new IDisplaySet[]{ toAppend },
                SplitAndSortChangeType.INVALIDATION, false, false);
            // The extended series replaces the old display set, which is removed with
            // INVALIDATION, and is flagged unsaved again so a later Append finds it.
            serie.setSecondaryCaptureSaved(false);
        }

        // show the series on the screen
        dataManager.addSeriesToDisplay(Collections.singletonList(serie), null);
        // The palettes are repainted after adding so the new or extended series shows up.
        JVision2.getMainFrame().repaintSeriesPalettes();
    }

    /**
     * Captures the contents of the Views and stores them in a new SeriesData instance.
     * @param vv The views to capture.
     * @param overlayMode The {@link View.OverlayMode} used for the capture.
     * @return A collection of new created series.
     */
    public static Collection<ISeriesData> captureViewsAsSeriesData(List<VisData> vv, View.OverlayMode overlayMode) {
        SecondaryCapture capture = SecondaryCapture.createImageCapture(vv, overlayMode, false);
        capture.run();
        return capture.getSeriesData();
    }

}
