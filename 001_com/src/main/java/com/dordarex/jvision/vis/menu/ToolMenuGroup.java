/*
 * Tools submenu in the general group, built in the constructor from eleven actions fetched from
 * PActionRegistry, including ShowDicomTagsAction, referenced through its ID constant.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;

public class ToolMenuGroup extends CompoundAbstractPAction
{
    public static final String ID = "TOOLS_MENU";

    public ToolMenuGroup()
    {
        // Three entries come from getDataAction with an explicit scope: secondary capture works on
        // the selected images, the window preset selector on the current display, and the PS
        // chooser on the current image. The other eight are plain lookups by string ID, done once
        // when the group is built.
        init(
                new PAction[]
                {
                        PActionRegistry.getAction("ANONYMIZE"),
                        PActionRegistry.getAction("IMAGE_CALIBRATION"),
                        PActionRegistry.getDataAction("CREATE_SECONDARY_CAPTURE", PDataScope.SelectedImages),
                        PActionRegistry.getAction(ShowDicomTagsAction.ID),
                        PActionRegistry.getAction("MEASURING_UNITS"),
                        PActionRegistry.getAction("REAL_WORLD_VALUE_MAPPING_SELECTOR"),
                        PActionRegistry.getAction("RGB_WINDOWING"),
                        PActionRegistry.getDataAction("WINDOW_PRESET_SELECTOR", PDataScope.CurrentDisplay),
                        PActionRegistry.getAction("MODALITY_LUT_ENABLING"),
                        PActionRegistry.getAction("SHOW_INDEXED_COLOR_LUT"),
                        PActionRegistry.getDataAction("PS_CHOOSER", PDataScope.CurrentImage)
                }
        );
    }

    @Override
    public String getCaption()
    {
        return Messages.getString("VisPopup.Tools");
    }

    @Override
    public String getGroupName()
    {
        return PAction.GENERAL_GROUP;
    }

    @Override
    public String getID()
    {
        return ID;
    }

    @Override
    public boolean isUpdatingListeners()
    {
        return false;
    }

}
