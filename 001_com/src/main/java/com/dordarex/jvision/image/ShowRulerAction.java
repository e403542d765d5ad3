/*
 * Toggles whether the first ruler overlay on the current image's view is visible. Enablement
 * follows whether such a ruler exists, and the selection state mirrors its visibility, so both
 * change as the current image changes.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.dordarex.jvision.overlay.RulerMapping;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.List;

public class ShowRulerAction extends SelectablePAction {
    public static final String ID = "SHOW_RULER";

    /**
     * Only the first ruler overlay is used. Returns null when no image is current.
     */
    private RulerMapping getRuler() {
        VisData vis = AbstractPDataAction.getCurrentImage();
        if (vis == null) {
            return null;
        }
        // When a view has several rulers, only the first one is read or toggled.
        List<RulerMapping> rulers = vis.getView().getOverlays(RulerMapping.class);
        if (rulers.isEmpty()) {
            return null;
        }
        return rulers.get(0);
    }

    @Override
    public String getCaption() {
        return Messages.getString("View.ShowRuler");
    }

    @Override
    protected boolean isEnabledImpl() {
        return getRuler() != null;
    }

    @Override
    public boolean isSelected() {
        RulerMapping ruler = getRuler();
        // With no ruler, the action shows as unselected rather than failing.
        return ruler == null ? false : ruler.isVisible();
    }

    @Override
    public boolean isUpdatingListeners() {
        return false;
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
    public String getToolTipText() {
        return null;
    }

    @Override
    public boolean perform(Component uiComponent) {
        notifyActionPerformed();
        RulerMapping ruler = getRuler();
        if (ruler == null) {
            return false;
        }
        ruler.setVisible(!ruler.isVisible());
        // Invalidate comes before repaint so that the view redraws with the ruler's new
        // visibility.
        ruler.getView().invalidate();
        ruler.getView().repaint();
        return true;
    }
}
