/*
 * Defines how much measurement text the statistics presentation objects show, as one level shared
 * by all views. Activating a level stores it in PresentationObject and then walks every view of
 * every display. It either hides the visible text annotations of statistics objects or shows the
 * hidden ones that were not hidden by hand. USER_DEFINED also carries a set of measurement names
 * read from configuration.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Defines the levels of how much information the {@link StatisticsPresentationObject}s show. The active level
 * is effective for all views.
 */
public enum TextAnnotationLevel {

    NONE(false),

    /**
     * Shows the measurement data defined in {@link #filter}, taken from the user defined configuration.
     */
    USER_DEFINED(true, Config.impaxee.jvision.OVERLAY.TextAnnotation.userDefinedConfig.get().split(";")),

    FULL(true);

    private final boolean isTextAnnotationVisible;
    private final Set<String> filter;

    /**
     * NONE and FULL pass no filter values, so their filter is null.
     */
    TextAnnotationLevel(boolean isTextAnnotationVisible,
                        String... filter) {
        this.isTextAnnotationVisible = isTextAnnotationVisible;
        this.filter = createFilter(filter);
    }

    private static Set<String> createFilter(String[] content) {
        // Returning null rather than an empty set is what getOverlayInformationFilter hands out
        // for NONE and FULL.
        if (content == null || content.length == 0) {
            return null;
        }

        Set<String> result = new HashSet<>(content.length);
        Collections.addAll(result, content);
        return result;
    }
    
    public static TextAnnotationLevel readDefaultFromConfig() {
        // The automatic-display switch is checked first; only when it is on does the user-defined
        // flag choose between USER_DEFINED and FULL.
        if (!Config.impaxee.jvision.OVERLAY.TextAnnotation.showAutomaticallyForClosedROIs.get()) {
            return NONE;
        } else if (Config.impaxee.jvision.OVERLAY.TextAnnotation.userDefined.get()) {
            return TextAnnotationLevel.USER_DEFINED;
        } else {
            return TextAnnotationLevel.FULL;
        }
    }

    public boolean isTextAnnotationVisible() {
        return isTextAnnotationVisible;
    }

    public Set<String> getOverlayInformationFilter() {
        return filter;
    }

    /**
     * Defines that this {@link TextAnnotationLevel} is effective for all views.
     */
    public void activate() {
        // The global level is set before views are touched, so objects repainted below already see
        // the new level.
        PresentationObject.setTextAnnotationLevel(this);
        if(isTextAnnotationVisible) {
            showTextAnnotations();
        } else {
            hideTextAnnotations();
        }
    }

    private static void hideTextAnnotations() {
        for (VisDisplay2 display : JVision2.getMainFrame().getDisplays()) {
            for (Vis2 vis2 : display.getVisViews()) {
                View view = vis2.getView();
                if (view == null) {
                    continue;
                }
                
                // Only views where an annotation was actually hidden are invalidated and
                // repainted.
                boolean isViewUpdated = false;
                for (Overlay overlay : view.getPresentationObjects()) {
                    if (!(overlay instanceof StatisticsPresentationObject)) {
                        continue;
                    }

                    StatisticsPresentationObject po = (StatisticsPresentationObject) overlay;

                    TextOverlay textOverlay = po.getAnnotation();
                    if (textOverlay != null && textOverlay.isVisible()) {
                        textOverlay.setVisible(false);
                        po.companionVisibilityChanged(textOverlay, Boolean.TRUE);
                        isViewUpdated = true;
                    }
                }

                if (isViewUpdated) {
                    view.invalidate();
                    view.repaint();
                }
            }
        }
    }

    private static void showTextAnnotations() {
        for (VisDisplay2 display : JVision2.getMainFrame().getDisplays()) {
            final List<Vis2> vis2List = display.getVisViews();
            for (Vis2 vis2 : vis2List) {
                View view = vis2.getView();
                if (view == null) {
                    continue;
                }

                final List<Overlay> overlays = view.getPresentationObjects();
                for (Overlay overlay : overlays) {
                    if (!(overlay instanceof StatisticsPresentationObject)) {
                        continue;
                    }

                    StatisticsPresentationObject po = (StatisticsPresentationObject) overlay;
                    TextOverlay textOverlay = po.getAnnotation();
                    // Annotations the user hid by hand stay hidden when the level is shown again.
                    if (textOverlay != null && !textOverlay.isVisible() && !textOverlay.isManuallyHidden()) {
                        textOverlay.setVisible(true);
                        po.companionVisibilityChanged(textOverlay, Boolean.TRUE);
                    }
                }

                // Unlike the hide path, every non-null view is reset and repainted, whether or not
                // an annotation changed.
                view.resetOverlayCachedValues();
                view.invalidate();
                view.repaint();
            }
        }
    }

}
