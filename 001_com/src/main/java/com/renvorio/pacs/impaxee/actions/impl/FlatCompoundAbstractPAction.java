/*
 * Groups a fixed array of subactions shown flat within their parent; the group itself has no
 * tooltip and cannot be performed.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.PAction;

import java.awt.Component;

/**
 * This is the base class for actions with flat subaction group.
 *
 */
public abstract class FlatCompoundAbstractPAction extends AbstractPAction {
	
	private PAction[] actions;


	public FlatCompoundAbstractPAction(PAction[] actions) {
		// The array is kept as given and getSubactions returns that same reference, so changes
		// made through either side are shared.
		this.actions = actions;
	}
	

	public PAction[] getSubactions() {
		return actions;
	}


	public PAction.ActionType getActionType() {
		return PAction.ActionType.FlatGroup;
	}


	public String getToolTipText() {
		return null;
	}


	public boolean perform(Component uiComponent) {
		throw new UnsupportedOperationException();
	}
}
