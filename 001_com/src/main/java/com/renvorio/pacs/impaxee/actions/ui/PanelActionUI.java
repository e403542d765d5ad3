/*
 * Binds a PAction to a plain JPanel through the parent-action UI base, binding right after
 * construction.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.actions.PAction;

import javax.swing.JPanel;

public class PanelActionUI extends AbstractParentActionUI<JPanel> {

	public PanelActionUI(PAction action, JPanel component, ActionUIScope scope) {
		super(action, component, scope);
		bind();
	}

}
