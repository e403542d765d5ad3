/*
 * Provides a mini localizer toggle as a data action offered only for the CurrentImage scope. The
 * inner action finds the ImgView2 of the first VisData in its scope and reads from it both its
 * selected state, whether the mini localizer is on, and its enabled state, whether the view can
 * have a localizer. perform flips the mini localizer directly on that view and notifies listeners;
 * no event is dispatched.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.List;

public class ToggleMiniLocalizerDataAction extends AbstractPDataAction {
    public static final String ID = "TOGGLE_MINI_LOCALIZER";

    /**
     * Inner action bound to one data scope, with no data provider.
     */
    private class ToggleMiniLocalizerAction extends AbstractInnerPAction {

        public ToggleMiniLocalizerAction(PDataScope scope) {
            super(scope, null);
        }

        @Override
        public String getCaption() {
            return Messages.getString("ImgView2.MiniLocalizer");
        }

        @Override
        public String getName() {
            return Messages.getString("ImgView2.MiniLocalizerDescription");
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
            // Reports false when no image view is found.
            ImgView2 v = getView();
            if (v == null) {
                return false;
            }
            return v.isMiniLocalizerEnabled();
        }

        @Override
        protected boolean isEnabledImpl() {
            // Disabled when no image view is found or the view cannot have a localizer.
            ImgView2 v = getView();
            if (v == null) {
                return false;
            }
            return v.canHaveLocalizer();
        }

        @Override
        public String getToolTipText() {
            return getCaption();
        }

        @Override
        public boolean perform(Component uiComponent) {
            notifyActionPerformed();
            // When no image view is found nothing is toggled, yet listeners are still notified and
            // true is returned.
            ImgView2 view = getView();
            if (view != null) {
                view.toggleMiniLocalizer();
            }
            fireSelectionChanged();
            return true;
        }

        private ImgView2 getView() {
            // Only the first VisData counts; an empty list, a null first element, or a view that
            // is not an ImgView2 all give null.
            List<VisData> viss = getVisDatas(scope);
            if (viss.isEmpty()) {
                return null;
            }
            VisData vd = viss.get(0);
            if (vd == null) {
                return null;
            }
            View v = vd.getView();
            if (!(v instanceof ImgView2)) {
                return null;
            }
            return (ImgView2) v;
        }
    }

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
        return new ToggleMiniLocalizerAction(scope);
    }

    @Override
    public PDataScope[] getAvailableScopes() {
        // Only CurrentImage is offered, so createDataAction receives that scope.
        return new PDataScope[] { PDataScope.CurrentImage };
    }

    @Override
    public boolean canHandleDataProvider(PDataProvider.ProviderType provider) {
        // Returns false for every provider type.
        return false;
    }

    @Override
    public String getID() {
        return ID;
    }
}
