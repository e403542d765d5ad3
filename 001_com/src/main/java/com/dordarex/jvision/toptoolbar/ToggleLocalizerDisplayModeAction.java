/*
 * Boolean toggle bound to the configuration key that limits drawing to the active localizer. Each
 * configuration change copies the selection into the static flag on Localizer and then refreshes
 * every localizer. It is enabled only when the current image class is one of
 * ImgView2.LOCALIZER_IMAGE_CLASSES.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.ConfigBooleanAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.overlay.Localizer;
import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.vis.VisData;

import java.awt.event.KeyEvent;

public class ToggleLocalizerDisplayModeAction extends ConfigBooleanAbstractPAction {

    public static final String ID = "LOCALIZER_DISPLAY_MODE";

    public ToggleLocalizerDisplayModeAction() {
        // The selection is stored in the configuration value behind this key.
        super(Config.impaxee.jvision.DISPLAY.showOnlyActiveLocalizer.getKey(), "show_only_active_localizer.svg");
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_L, 10);
    }

    @Override
    public boolean isEnabled(final VisData current) {
        // Both the general enabled flag and the image class must pass.
        return isEnabled() && ImgView2.LOCALIZER_IMAGE_CLASSES.contains(current.getImageInformation()
                .getImageClass());
    }

    @Override
    public void configurationChanged(String path) {
        super.configurationChanged(path);
        // The static flag must be set before the refresh so that redrawn localizers use the new
        // mode.
        Localizer.setShowOnlyActiveLocalizer(isSelected());
        LocalizerManager.refreshAllLocalizer();
    }

    @Override
    public String getCaption() {
        return Messages.getString("ImgView2.LocalizerOnlyActive");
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
        return Messages.getString("ACTION_MAIN_VIS_LOCALIZERS_ACTIVE_ONLY_DESCRIPTION");
    }

}
