/*
 * A dynamic group action that offers one toggle subaction for each bitmap overlay in the current
 * image's view. The group is enabled only when that view has at least one bitmap overlay, and
 * createSubactions rebuilds the list from the current image on every call. Each subaction shows
 * its overlay's active flag as its selection state and takes its caption from the overlay
 * definition's label and description. Performing a subaction flips that flag, then invalidates and
 * repaints the view.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractDynamicGroupPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.AnonymousPAction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.OverlayBitmap;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BitmapOverlaySelector extends AbstractDynamicGroupPAction {

    /**
     * Each subaction reports this ID through notifyActionPerformed when it runs.
     */
    public static final String ID = "BITMAP_SELECTION";

    @Override
    public String getCaption() {
        return Messages.getString("Action.BitmapOverlaySelector.Caption");
    }

    @Override
    public String getGroupName() {
        return IMAGE_DISPLAY_GROUP;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public PAction[] createSubactions() {
        List<PAction> actions = new ArrayList<PAction>();
        VisData vis = AbstractPDataAction.getCurrentImage();
        // When there is no current image, the result is an empty array and no subactions appear.
        if (vis != null) {
            View v = vis.getView();
            for (OverlayBitmap o : v.getOverlays(OverlayBitmap.class)) {
                actions.add(new BitmapOverlayActivateAction(o, v));
            }
        }
        return actions.toArray(new PAction[actions.size()]);
    }

    @Override
    protected boolean isEnabledImpl() {
        return !getBitmapOverlays().isEmpty();
    }

    private static List<OverlayBitmap> getBitmapOverlays() {
        VisData vis = AbstractPDataAction.getCurrentImage();

        if (vis == null) {
            return Collections.emptyList();
        }
        return vis.getView().getOverlays(OverlayBitmap.class);
    }

    @Override
    public boolean isUpdatingListeners() {
        return false;
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    private static String compileName(OverlayBitmap overlayBitmap) {
        // The label and description are joined by a space. Label "A" with description "B" gives "A
        // B", a label alone gives "A " with a trailing space, and a description alone gives "B".
        String label = overlayBitmap.getOverlayDefinition().getLabel();
        String description = overlayBitmap.getOverlayDefinition().getDescription();
        if (label == null && description == null) {
            return "[Unnamed Overlay]";
        }
        String s = "";
        if (label != null) {
            s = s + label + " ";
        }
        if (description != null) {
            s = s + description;
        }
        return s;
    }

    private static class BitmapOverlayActivateAction extends AnonymousPAction {
        private OverlayBitmap overlay;
        /**
         * The view is captured when the subaction is built and may be null, which perform checks
         * for.
         */
        private View view;

        public BitmapOverlayActivateAction(OverlayBitmap overlay, View v) {
            this.overlay = overlay;
            this.view = v;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public boolean isSelected() {
            return overlay.isActive();
        }

        @Override
        public boolean isUpdatingListeners() {
            return false;
        }

        @Override
        public String getCaption() {
            return compileName(overlay);
        }

        @Override
        public boolean perform(Component uiComponent) {
            notifyActionPerformed(ID);
            // The renderer and the view are both invalidated before the repaint so that cached
            // output is not reused and the toggled overlay actually shows.
            overlay.setActive(!overlay.isActive());
            if (view != null) {
                if (view.getRenderer() != null) {
                    view.getRenderer().invalidate();
                }
                view.invalidate();
                view.repaint();
            }
            return true;
        }
    }
}
