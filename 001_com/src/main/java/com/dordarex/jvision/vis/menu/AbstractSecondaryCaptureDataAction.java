/*
 * Serves as the base for actions that store views as secondary captures, offered for the current
 * image or the selected images. The inner action asks the current display's plugin for the views
 * to capture for its scope. It passes them to SeqFactory.captureViews, appending when isAppend is
 * set and using the normal mode otherwise.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.main.SeqFactory;
import com.dordarex.jvision.util.StorageLicense;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;

abstract class AbstractSecondaryCaptureDataAction extends AbstractPDataAction {

    /**
     * Selects SeqFactory.SCType.Append when true and SCType.Normal when false.
     */
    private final boolean isAppend;

    public AbstractSecondaryCaptureDataAction(boolean isAppend) {
        this.isAppend = isAppend;
    }

    @Override
    public boolean canHandleDataProvider(PDataProvider.ProviderType provider) {
        // No data provider type is handled by these actions.
        return false;
    }

    @Override
    public PDataScope[] getAvailableScopes() {
        return new PDataScope[] {PDataScope.CurrentImage, PDataScope.SelectedImages};
    }

    protected abstract class AbstractSecondaryCaptureAction extends AbstractPDataAction.AbstractInnerPAction {

        public AbstractSecondaryCaptureAction(PDataScope scope) {
            super(scope, null);
        }

        @Override
        public String getGroupName() {
            return WORKFLOW_HANDLING_GROUP;
        }

        @Override
        public String getToolTipText() {
            return null;
        }

        @Override
        public boolean isAvailable() {
            // Hidden in the CD viewer product, and also when the storage license does not allow
            // storing secondary captures.
            return !Product.isCDViewer() && StorageLicense.canStoreSC();
        }

        @Override
        public boolean isUpdatingListeners() {
            return false;
        }

        @Override
        protected boolean isEnabledImpl() {
            VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
            // Enabled only when the current display holds data and its plugin returns at least one
            // view for the scope. perform relies on this same chain being present.
            return display != null && display.hasData()
                    && !display.getData().getDisplayPlugin().getSecondaryCaptureVisDatas(scope).isEmpty();
        }

        @Override
        public boolean perform(Component uiComponent) {
            notifyActionPerformed();

            SeqFactory.captureViews(AbstractPDataAction.getCurrentDisplay().getData().getDisplayPlugin()
                    .getSecondaryCaptureVisDatas(scope), isAppend ? SeqFactory.SCType.Append : SeqFactory.SCType.Normal);
            return true;
        }
    }
}
