package com.renvorio.pacs.impaxee.actions.ui.config;

import com.renvorio.pacs.impaxee.actions.PAction;

/**
 * An item of an action configuration that provides its {@link PAction}.
 */
public interface IActionConfigItem {

	/**
	 * The action this item stands for, returned for ActionFlavor transfers.
	 */
	public abstract PAction getAction();

}
