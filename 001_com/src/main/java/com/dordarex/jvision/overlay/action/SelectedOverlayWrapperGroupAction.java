package com.dordarex.jvision.overlay.action;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractDynamicGroupPAction;
import com.renvorio.pacs.impaxee.menu.IMenuEntry;
import com.renvorio.pacs.impaxee.menu.IMenuEntryGroup;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.vis.menu.LegacyMenuConverter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Wrapper action generating {@link PAction}s from the selected and active
 * {@link PresentationObject} (if any).
 * 
 * <p>
 * This action is used to generate menu actions from the menu entries of the
 * selected overlay.
 * 
 * @see LegacyMenuConverter
 */
public class SelectedOverlayWrapperGroupAction extends AbstractDynamicGroupPAction {

    // ############################################################## CONSTS

    public static final String ID = "SELECTED_OVERLAY_GROUP_WRAPPER";

    // ############################################################# PUBLIC

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getGroupName() {
        return MARKUPS_GROUP;
    }

    @Override
    public String getCaption() {
        return Messages.getString("PresentationObject.SelectedROI");
    }

    @Override
    public String getToolTipText() {
        return getCaption();
    }

    // ################################### Overridden from AbstractDynamic...

    @Override
    public boolean isAvailable() {
        // The group is offered only while automated tests are running.
        return Product.isRunningAutoTests();
    }

    @Override
    public PAction[] createSubactions() {

        // Gets the selected (and also) active PO
        PresentationObject po = AbstractSelectedOverlayAction.getPresentationObject();
        if (po == null) {
            // A null return, rather than an empty array, signals that there are no subactions when
            // no overlay is selected or it has no menu entries.
            return null;
        }

        // Gets this PO menu items
        List<IMenuEntry> menuEntries = po.getMenuEntries();
        if (CollectionUtils.isEmpty(menuEntries)) {
            return null;
        }

        // Flattens the groups
        List<IMenuEntry> flattenedEntries = new ArrayList<IMenuEntry>();
        // Nested groups are expanded depth-first in their original order, and only leaf entries
        // are kept, so the resulting actions form one flat list.
        flattenGroups(menuEntries, flattenedEntries);

        // Generates a PAction from each menu entry
        List<PAction> actions = LegacyMenuConverter.generateActions(flattenedEntries);
        // Actions come out in the same order as the flattened menu entries.
        return actions.toArray(new PAction[actions.size()]);
    }

    // ############################################################# PRIVATE

    private static void flattenGroups(List<IMenuEntry> source, List<IMenuEntry> destination) {
        for (IMenuEntry entry : source) {
            if (entry instanceof IMenuEntryGroup) {
                flattenGroups(((IMenuEntryGroup) entry).getMenuEntries(), destination);
            } else {
                destination.add(entry);
            }
        }
    }

}
