package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;

import java.awt.Component;

/** A template for a VisMenu Sub-menu Action. At DND into
 * a tree (of actions), the template is resolved to a concrete action 
 * of type {@code VisMenuSubmenuConcreteAction}.
 */
public class VisMenuSubmenuTemplateAction extends AbstractPAction {
	/**
	 * Palette entry for creating new submenus. Its ID is the unwrapped submenu ID, so it matches
	 * no existing submenu in the tree.
	 */
	@Override
	public String getID() {
		return VisMenuSubmenuAction.ACTION_ID;
	}
	
	@Override
	public String getName() {
		return getCaption();
	}
	
	@Override
	public String getCaption() {
		return Messages.getString("VisMenuSubmenuTemplateAction.Title");
	}
	
	@Override
	public String getToolTipText() {
		return getCaption();
	}
	
	@Override
	public String getGroupName() {
		return null;
	}
	
	@Override
	public boolean perform(Component c) {
		// Never performed directly; it is replaced by a concrete action when dropped.
		return false;
	}
	
	public VisMenuSubmenuConcreteAction createConcreteAction() {
		// Every call yields a new random ID and no sub-actions, with the localized title as the
		// initial caption.
		return new VisMenuSubmenuConcreteAction(VisMenuSubmenuAction.createConcreteActionId(), getCaption(), null);
	}
}
