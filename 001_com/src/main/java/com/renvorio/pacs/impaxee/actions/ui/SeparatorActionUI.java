/*
 * Styles a JSeparator for an action on every update: in the top toolbar it is vertical with scaled
 * 4 px top and bottom insets, and in every other scope it is horizontal. It then applies the
 * theme's primary colors.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.actions.PAction;

import javax.swing.BorderFactory;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class SeparatorActionUI extends AbstractActionUI<JSeparator> {

	public SeparatorActionUI(PAction action, JSeparator component,
			ActionUIScope scope) {
		super(action, component, scope);
		bind();
	}

	@Override
	protected void updateComponent(PAction baseAction, JSeparator component, ActionUIScope scope) {
		super.updateComponent(baseAction, component, scope);
		// The constant is the receiver of equals, so a null scope falls through to horizontal.
		if (ActionUIScope.TopToolbar.equals(scope)) {
			component.setOrientation(SwingConstants.VERTICAL);
			component.setBorder(BorderFactory.createEmptyBorder(GUI
					.getScaledDiagnosticInt(4), 0, GUI
					.getScaledDiagnosticInt(4), 0));
		} else {
			component.setOrientation(SwingConstants.HORIZONTAL);
		}
		component.setForeground(UIManager.getColor("color.primary.3"));
		component.setBackground(UIManager.getColor("color.primary.2"));
	}
}
