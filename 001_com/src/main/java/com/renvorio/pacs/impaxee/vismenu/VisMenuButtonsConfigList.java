/*
 * Configuration list for the vis-menu buttons. It accepts a dragged action only if that action can
 * produce a fast-access vis-menu component, the same test VisMenu applies when building its button
 * panels. The list's context menu offers just a remove action.
 */
package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionComponentFactory;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigList;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionDnD;
import com.renvorio.pacs.impaxee.actions.ui.config.IActionConfigListModel;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.TransferHandler;

public class VisMenuButtonsConfigList extends ActionConfigList<VisMenuActionConfigItem> {

	public VisMenuButtonsConfigList(IActionConfigListModel<VisMenuActionConfigItem> model, IComponentFactory cfac) {
		super(model, cfac);
	}

	@Override
	protected boolean canHandleDndImport(TransferHandler.TransferSupport ts) throws Exception {
		// The base class checks first. Only then is the dropped action extracted and tested for
		// fast-access support.
		if(super.canHandleDndImport(ts)) {
			try {
				PAction action = (PAction)ts.getTransferable().getTransferData(ActionDnD.ActionFlavor);
				return ActionComponentFactory.canCreateFastAccessVisMenuComponent(action);
			} catch(UnsupportedFlavorException e) {
				// A transferable without the action flavor is rejected instead of raising an
				// error.
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	protected Collection<ActionConfigList<VisMenuActionConfigItem>.ActionListAction> getMenuActions() {
		Collection<ActionConfigList<VisMenuActionConfigItem>.ActionListAction> actions = 
				new ArrayList<ActionConfigList<VisMenuActionConfigItem>.ActionListAction>();
		// Remove is the only entry in this list's context menu.
		actions.add(new RemoveSelectedAction(this));
		return actions;
	}
	
	/*******************************************************************/
	/* ListActions                                                       */
	/*******************************************************************/

	@SuppressWarnings("serial")
	private class RemoveSelectedAction extends ActionListAction {
		public RemoveSelectedAction(VisMenuButtonsConfigList list) {
			super(list, Messages.getString("ActionConfigDialog.RemoveTool.Text"));
		}
		
		@Override
		protected boolean canPerform(VisMenuActionConfigItem item) {
			// Enabled for any selected item; it is disabled only when nothing is selected.
			return item != null;
		}
		
		@Override
		protected void perform(VisMenuActionConfigItem item) {
			// Removal goes through the list's model, so the model's own removal rules and
			// notifications apply.
			list.getModel().removeElement(item);
		}
	}
}
