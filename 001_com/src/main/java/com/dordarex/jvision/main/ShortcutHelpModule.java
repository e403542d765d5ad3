/*
 * Presents the shortcuts dialog action as a help module. The action's caption serves as the module
 * name, and the module is visible only when the registry returned an action.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.listtext.lta.base.help.IHelpModule;

import java.awt.Component;

import javax.swing.Icon;

public class ShortcutHelpModule implements IHelpModule {

	/**
	 * Looked up once, when the module is constructed. If it is null, the module stays hidden, has
	 * no name, and showHelpDialog does nothing.
	 */
	private PAction action = PActionRegistry.getAction(ShortcutsDialogActions.ID);

	public void initialize() {
		// no need
	}

	public String getModuleName() {
		return (action != null) ? action.getCaption() : null;
	}

	public boolean isVisible() {
		return action != null;
	}

	public void showHelpDialog(Component parent) {
		if (action != null) {
			action.perform(parent);
		}
	}

	/**
	 * Returns a fixed priority of 0 and no icon.
	 */
	public int getDisplayOrderPriority() {
		return 0;
	}

	public Icon getModuleIcon() {
		return null;
	}

}
