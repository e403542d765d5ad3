/*
 * Configures the toolbar action list, whose context menu offers a single entry that removes the
 * selected item from the list model. Item handling and display come from the ActionConfigList base
 * class; this subclass only supplies the menu entries.
 */
package com.renvorio.pacs.impaxee.vistoolbar;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigList;
import com.renvorio.pacs.impaxee.actions.ui.config.IActionConfigListModel;

import java.util.ArrayList;
import java.util.Collection;

public class VisDisplayToolbarConfigList extends ActionConfigList<VisDisplayToolbarActionConfigItem> {

  public VisDisplayToolbarConfigList(IActionConfigListModel<VisDisplayToolbarActionConfigItem> model, IComponentFactory cfac) {
    super(model, cfac);
  }

  @Override
  protected Collection<ActionConfigList<VisDisplayToolbarActionConfigItem>.ActionListAction> getMenuActions() {
    Collection<ActionConfigList<VisDisplayToolbarActionConfigItem>.ActionListAction> actions = new ArrayList<>();
    // The returned collection holds just the remove entry; any further menu entries would be added
    // here.
    actions.add(new RemoveSelectedAction(this));
    
    return actions;
  }
  
  
  private class RemoveSelectedAction extends ActionConfigList<VisDisplayToolbarActionConfigItem>.ActionListAction {

    public RemoveSelectedAction(VisDisplayToolbarConfigList configList) {
      super(configList, Messages.getString("ActionConfigDialog.RemoveTool.Text")); //$NON-NLS-1$
    }
    
    @Override
    protected boolean canPerform(VisDisplayToolbarActionConfigItem item) {
      // Only a null item is refused; any other item can be removed.
      return (item != null);
    }
    
    @Override
    protected void perform(VisDisplayToolbarActionConfigItem item) {
			// The item is removed from the list's model, not from the toolbar model directly.
			list.getModel().removeElement(item);
    }
  }
}
