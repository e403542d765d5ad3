/*
 * Binds a PAction that must not be executable to a JMenu and keeps the menu in step with it.
 * updateComponent labels a menu that has no parent with the action's name and a nested menu with
 * its caption, and it drops both icons in the VisMenu scope. The listener registered with the
 * action is created once and reused, so unregistering removes that same instance. That listener
 * mirrors enabled-state changes and refreshes the component on content changes.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionListener;

import javax.swing.JMenu;

public class MenuActionUI extends AbstractParentActionUI<JMenu> {
	
	private PActionListener actionListener;
	
	public MenuActionUI(PAction action, JMenu component, ActionUIScope scope) {
		super(action, component, scope);
		assert !ActionUIUtilities.isExecutable(action) : "create menu-action-ui error: action is executable!"; //$NON-NLS-1$
		bind();
	}

	protected void updateComponent(PAction action, JMenu component, ActionUIScope scope) {
		super.updateComponent(action, component, scope);
		
		if(component.getParent() == null) {
			// top level menu
			component.setText(action.getName());
		} else {
			component.setText(action.getCaption());
		}
		
		if(scope == ActionUIScope.VisMenu) {
			component.setIcon(null);
			component.setDisabledIcon(null);
		} else {
			component.setIcon(action.getIcon(true));
			component.setDisabledIcon(action.getDisabledIcon(true));
		}
	}

	protected void registerListeners(PAction action, JMenu component) {
		if(actionListener == null)
			actionListener = createActionListener();
		
		action.addListener(actionListener);
	}

	protected void unregisterListeners(PAction action, JMenu component) {
		if( actionListener != null )
			action.removeListener(actionListener);
	}
	
	/**
	 * Subclasses can override this to supply another listener. It is called only the first time
	 * listeners are registered.
	 */
	protected PActionListener createActionListener() {
		return new DefaultActionListener();
	}
	
	private class DefaultActionListener implements PActionListener {
		public void enabledStateChanged(boolean newState) {
			getComponent().setEnabled(newState);
		}
		
		public void selectionStateChanged(boolean newState) {}
		
		public void contentChanged(String name, String toolTip, boolean iconChanged) {
			updateComponent();
		}
	}
}
