package com.renvorio.pacs.impaxee.actions.ui.config;

import com.renvorio.pacs.impaxee.actions.PAction;

/**
 * Default implementation of {@link IActionConfigItem}.
 * 
 * @see AbstractActionConfigListModel
 * @see ActionConfigList
 */
public class ActionConfigItem implements IActionConfigItem {
	/**
	 * The wrapped action; items compare by identity, as equals is not overridden.
	 */
	private PAction action;
	
	public ActionConfigItem(PAction action) {
		this.action = action;
	}

	public PAction getAction() {
		return action;
	}
}
