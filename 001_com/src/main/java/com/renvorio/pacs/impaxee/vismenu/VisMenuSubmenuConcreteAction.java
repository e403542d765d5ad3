/*
 * Holds a resolved submenu for display: a fixed ID, a caption and an array of sub-actions,
 * reported with the Submenu action type. perform does nothing and returns true.
 */
package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Concrete Action of Vis Menu Submenu.
 */
public class VisMenuSubmenuConcreteAction extends AbstractPAction {
	private String id;
	private String caption;
	private PAction[] subActions;
	

	public VisMenuSubmenuConcreteAction(String id, String caption, List<PAction> actions) {
		this.id = id;
		this.caption = caption;
		if(actions != null) {
			// The list is copied into an array; a null list leaves getSubactions returning null.
			subActions = new ArrayList<>(actions).toArray(new PAction[0]);
		}
	}
	
	@Override
	public String getID() {
		return id;
	}
	
	@Override
	public String getCaption() {
		return caption;
	}
	
	@Override
	public String getToolTipText() {
		return getCaption();
	}
	
	@Override
	public ActionType getActionType() {
		return ActionType.Submenu;
	}
	
	@Override
	public String getGroupName() {
		return null;
	}
	
	@Override
	public PAction[] getSubactions() {
		return subActions;
	}
	
	@Override
	public boolean perform(Component c) {
		return true;
	}
}
