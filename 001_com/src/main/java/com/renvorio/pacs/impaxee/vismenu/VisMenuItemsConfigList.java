/*
 * Configured-item list for vis-menu actions. Its context menu holds one entry, which removes the
 * selected item from the list's own model. Drop checks are left entirely to ActionConfigList.
 */
package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigList;
import com.renvorio.pacs.impaxee.actions.ui.config.IActionConfigListModel;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.TransferHandler;

public class VisMenuItemsConfigList extends ActionConfigList<VisMenuActionConfigItem> {
    public VisMenuItemsConfigList(IActionConfigListModel<VisMenuActionConfigItem> model, IComponentFactory componentFactory) {
        super(model, componentFactory);
    }
    
    @Override
    protected boolean canHandleDndImport(TransferHandler.TransferSupport ts) throws Exception {
        // Adds no drop rule of its own; the base class alone decides.
        return super.canHandleDndImport(ts);
    }
    
    @Override
    protected Collection<ActionConfigList<VisMenuActionConfigItem>.ActionListAction> getMenuActions() {
        final Collection<ActionConfigList<VisMenuActionConfigItem>.ActionListAction> actions = new ArrayList<>();
        actions.add(new RemoveSelectedAction(this));
        return actions;
    }
    
    private class RemoveSelectedAction extends ActionConfigList<VisMenuActionConfigItem>.ActionListAction {
        public RemoveSelectedAction(VisMenuItemsConfigList list) {
            super(list, Messages.getString("ActionConfigDialog.RemoveTool.Text"));
        }
        
        @Override
        protected boolean canPerform(VisMenuActionConfigItem item) {
            // The remove entry applies only when an item is selected.
            return (item != null);
        }
        
        @Override
        protected void perform(VisMenuActionConfigItem item) {
            // Removing from the model fires intervalRemoved to any ListDataListener on that model.
            list.getModel().removeElement(item);
        }
    }
}
