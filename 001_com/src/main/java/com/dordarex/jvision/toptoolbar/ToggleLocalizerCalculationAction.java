/*
 * Boolean toggle bound to the automatic localizer configuration key, controlling whether
 * localizers are drawn. After each configuration change it sends a localizer toggle event with the
 * On or Off state to every display whose first image is MR, or that has no data, and then
 * refreshes every localizer. It is enabled only when the current image class is one of
 * ImgView2.LOCALIZER_IMAGE_CLASSES.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.ConfigBooleanAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.Localizer;
import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.event.KeyEvent;

public class ToggleLocalizerCalculationAction extends ConfigBooleanAbstractPAction {

    public static final String ID = "LOCALIZER_CALCULATION";

    public ToggleLocalizerCalculationAction() {
        // The selection state lives in the configuration value behind this key rather than in a
        // field.
        super(Config.impaxee.jvision.DISPLAY.automaticLocalizer.getKey(), "show_localizers.svg");
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_L, 2);
    }

    @Override
    public boolean isEnabled(final VisData current) {
        // Both the general enabled flag and the image class must pass.
        return isEnabled() && ImgView2.LOCALIZER_IMAGE_CLASSES.contains(current.getImageInformation()
                .getImageClass());
    }

    @Override
    public void configurationChanged(String path) {
        // The superclass is called first; isSelected is read afterwards, when the toggle events
        // are built.
        super.configurationChanged(path);
        for (VisDisplay2 display : JVision2.getMainFrame()
                .getDisplays()) {
            // A display without data keeps the MR default and so still receives the event, while a
            // display whose first vis is, for example, CT is skipped by the check below.
            IImageInformation.ImageClass claz = IImageInformation.ImageClass.MR;
            if (display.hasData()) {
                claz = display.getData()
                        .getFirstVis()
                        .getImageInformation()
                        .getImageClass();
            }
            if (claz != IImageInformation.ImageClass.MR) {
                continue;
            }
            TEvent event = new TEvent(TEvent.EVENTID_LOCALIZER_TOGGLE);
            // Selected sends On and deselected sends Off, to every visual of the display.
            TEventDispatch.sendEventToVis(display, event, isSelected() ? Localizer.LocalizerState.On
                    : Localizer.LocalizerState.Off, TEventDispatch.ALL_VISUALS);
        }
        // Every localizer is refreshed once, after all displays have received their events.
        LocalizerManager.refreshAllLocalizer();
    }

    @Override
    public String getCaption() {
        return Messages.getString("ImgView2.GlobalLocalizer");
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
        return Messages.getString("ACTION_MAIN_VIS_LOCALIZERS_SHALL_BE_PAINTED_DESCRIPTION");
    }

}
