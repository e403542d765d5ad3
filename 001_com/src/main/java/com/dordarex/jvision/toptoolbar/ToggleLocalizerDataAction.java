/*
 * Provides a localizer toggle as a data action that is offered only for the CurrentDisplay scope.
 * createDataAction builds one inner action for the scope it is given. The inner action reads its
 * selected state from the first VisData of the current image and its enabled state from the first
 * vis of the first display in its scope. perform inverts the selected state and sends a localizer
 * toggle event with UserForcedOn or Off to each display in scope, switching the mini localizer off
 * first when turning localizers off.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.Localizer;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.util.List;

/**
 * This Action or Type of Action turns the local localizer on or off.
 * 
 */
public class ToggleLocalizerDataAction extends AbstractPDataAction {
    public static final String ID = "TOGGLE_LOCALIZER";

    /**
     * Inner action bound to one data scope; it has no data provider, and the outer action declines
     * every provider type.
     */
    private class ToggleLocalizerAction extends AbstractInnerPAction {

        public ToggleLocalizerAction(PDataScope scope) {
            super(scope, null);
        }

        @Override
        public String getCaption() {
            return Messages.getString("ImgView2.Localizer");
        }

        @Override
        public String getGroupName() {
            return IMAGE_DISPLAY_GROUP;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public boolean isSelected() {
            // The current image scope is used here whatever scope the action was created for; a
            // null or empty list counts as not selected.
            final List<VisData> visDatas = getVisDatas(PDataScope.CurrentImage);
            if ((visDatas == null) || visDatas.isEmpty()) {
                return false;
            }
            View v = visDatas.get(0)
                    .getView();
            // A view that is not an ImgView2 has no localizer state and reports false.
            if (v instanceof ImgView2) {
                return ((ImgView2) v).isLocalizerEnabled();
            }
            return false;
        }

        @Override
        protected boolean isEnabledImpl() {
            // Disabled when no image view is found or that view cannot have a localizer.
            ImgView2 v = getOneView();
            if (v == null) {
                return false;
            }
            return v.canHaveLocalizer();
        }

        private ImgView2 getOneView() {
            // Only the first display, and its first vis, is examined; null is returned for no
            // displays, a display without data, or a view that is not an ImgView2.
            List<VisDisplay2> vds = getVisDisplays(scope);
            if (vds.isEmpty()) {
                return null;
            }
            final VisDisplay2 vd2 = vds.get(0);
            if (!vd2.hasData()) {
                return null;
            }
            final View v = vd2.getVis(0)
                    .getView();
            if (!(v instanceof ImgView2)) {
                return null;
            }
            return (ImgView2) v;
        }

        @Override
        public String getToolTipText() {
            return getCaption();
        }

        @Override
        public boolean perform(Component uiComponent) {
            notifyActionPerformed();
            // The new state is computed once before the loop, so every display receives the same
            // state.
            boolean isSelected = !isSelected();
            for (VisDisplay2 display : getVisDisplays(scope)) {
                ImgView2 v = getOneView();
                if (v != null) {
                    // When switching off, a mini localizer that is on is turned off as well.
                    if ((!isSelected) && v.isMiniLocalizerEnabled()) {
                        v.toggleMiniLocalizer();
                    }
                }
                TEvent event = new TEvent(TEvent.EVENTID_LOCALIZER_TOGGLE);
                // Switching on sends UserForcedOn, which differs from the plain On state sent by
                // ToggleLocalizerCalculationAction.
                TEventDispatch.sendEventToVis(display, event, isSelected ? Localizer.LocalizerState.UserForcedOn
                        : Localizer.LocalizerState.Off, TEventDispatch.ALL_VISUALS);
            }
            fireSelectionChanged();
            return true;
        }
    }

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
        return new ToggleLocalizerAction(scope);
    }

    @Override
    public boolean canHandleDataProvider(PDataProvider.ProviderType provider) {
        // Returns false for every provider type, so no data-provider variant of the action is
        // requested.
        return false;
    }

    @Override
    public PDataScope[] getAvailableScopes() {
        // Only CurrentDisplay is offered, so createDataAction receives that scope.
        return new PDataScope[] { PDataScope.CurrentDisplay };
    }

    @Override
    public String getID() {
        return ID;
    }
}
