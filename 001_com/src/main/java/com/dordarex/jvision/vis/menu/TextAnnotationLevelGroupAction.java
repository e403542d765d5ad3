/*
 * Submenu grouping the text annotation level actions for the full, user-defined and none levels.
 * Each action is fetched from PActionRegistry by the ID that TextAnnotationActionProvider derives
 * for its level. It sits in the markups group and reports the SubmenuExclusive action type.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;
import com.dordarex.jvision.overlay.TextAnnotationActionProvider;
import com.dordarex.jvision.overlay.TextAnnotationLevel;

public class TextAnnotationLevelGroupAction extends CompoundAbstractPAction
{
    public static final String ID = "MARKUP_SETTINGS_GROUP";

    public TextAnnotationLevelGroupAction()
    {
        // The registry lookups run once, in the constructor, so the group holds whatever the
        // registry returns for these three IDs at that moment.
        init(new PAction[]
            { PActionRegistry.getAction(TextAnnotationActionProvider.getActionID(TextAnnotationLevel.FULL)),
                    PActionRegistry.getAction(TextAnnotationActionProvider.getActionID(TextAnnotationLevel.USER_DEFINED)),
                    PActionRegistry.getAction(TextAnnotationActionProvider.getActionID(TextAnnotationLevel.NONE)) });
    }

    @Override
    public String getCaption()
    {
        return Messages.getString("MarkupLevelAction.TextAnnotation");
    }

    @Override
    public boolean isUpdatingListeners()
    {
        return false;
    }

    @Override
    public String getGroupName()
    {
        return PAction.MARKUPS_GROUP;
    }

    @Override
    public String getID()
    {
        return ID;
    }

    @Override
    public ActionType getActionType()
    {
        return ActionType.SubmenuExclusive;
    }
}
