/*
 * Shows the text annotations of statistics overlays in every view again, then makes each view
 * refresh. updateViews walks each display of the main frame and each view in it. An annotation is
 * shown only if it exists, is currently hidden and was not hidden by the user. Each companion is
 * then told of the change. Every view that has a View, changed or not, has its overlay caches
 * reset and is repainted.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.Iterator;

public abstract class AbstractTextAnnotationAction extends SelectablePAction {

    @Override
    public String getGroupName() {
        return MARKUPS_GROUP;
    }

    public void updateViews() {
        Iterator<?> it = JVision2.getMainFrame().getDisplays().iterator();
        while (it.hasNext()) {
            // The display list is an untyped iterator, so each element is cast here and must be a
            // VisDisplay2.
            VisDisplay2 pnl = (VisDisplay2) it.next();
            for (Vis2 vis : pnl.getVisViews() ) {
                View view = vis.getView();
                if(view==null) {
                    continue;
                }
                for (Overlay ov: view.getPresentationObjects()) {
                    if (ov instanceof StatisticsPresentationObject) {
                        StatisticsPresentationObject spo = (StatisticsPresentationObject) ov;
                        TextOverlay textann = spo.getAnnotation();
                        // Annotations the user hid by hand stay hidden, so this action restores
                        // only annotations hidden for other reasons.
                        if (textann != null && !textann.isVisible() && !textann.isManuallyHidden()) {
                            textann.setVisible(true);
                            // The owning statistics object is notified after the flag changes, so
                            // anything tied to the annotation's visibility sees the new state.
                            spo.companionVisibilityChanged(textann, true);
                        }
                    }
                }
                // The cached overlay values are cleared before invalidate and repaint, so the
                // repaint does not reuse layout from before the visibility change.
                view.resetOverlayCachedValues();
                view.invalidate();
                view.repaint();
            }
        }
    }

}
