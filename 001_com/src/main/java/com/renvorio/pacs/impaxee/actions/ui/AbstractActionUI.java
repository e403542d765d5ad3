package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;

import javax.swing.JComponent;

/**
 * Base for action UIs that keeps one Swing component in sync with a PAction; bind and release
 * switch that sync on and off.
 */
public abstract class AbstractActionUI<C extends JComponent> implements
		IActionUI {

	private PAction action;
	private C component;
	private ActionUIScope scope;
	private boolean binded;

	public AbstractActionUI(PAction action, C component,
			ActionUIScope scope) {
		// These checks run only with assertions enabled. Otherwise a null is accepted here and
		// fails later in updateComponent.
		assert action != null : "create action-ui error: action must not be null!";
		assert component != null : "create action-ui error: component must not be null!";
		this.action = action;
		this.component = component;
		this.scope = scope;
		this.binded = false;
	}

	@Override
	public final PAction getAction() {
		return action;
	}

	@Override
	public final C getComponent() {
		return component;
	}

	@Override
	public final ActionUIScope getScope() {
		return scope;
	}

	@Override
	public boolean isBinded() {
		return binded;
	}

	@Override
	public void bind() {
		// Binding happens once: further calls do nothing until release() clears the flag.
		if (!isBinded()) {
			// bind sub-action-uis (for menus or folders if supported)
			if(ActionUIUtilities.hasSubActions(getAction())) {
				bindSubActions();
			}
			
			// sync ui-component with related action
			updateComponent(action, component, scope);
			
			// register listeners to sync changed ui with action and back
			registerListeners(action, component);
			
			// The flag is set only after every step succeeds. If a step throws, the UI stays
			// unbound and the next bind() repeats all steps.
			binded = true;
		}
	}

	@Override
	public void release() {
		// Release undoes bind in reverse order: listeners are removed first, then sub-actions are
		// released.
		if (isBinded()) {
			// unregister listeners of this action-ui
			unregisterListeners(action, component);
			
			// unbind sub-action-uis of this action-ui
			if(ActionUIUtilities.hasSubActions(getAction())) {
				releaseSubActions();
			}
			
			binded = false;
		}
	}

	/**
	 * updates the ui-component to be in sync with action.
	 * <p>
	 * Caution: concrete impl must not be final!
	 * 
	 * @param a
	 *            the action to use
	 * @param c
	 *            the component to update
	 * @param scope
	 *            the scope to define the physical representation of the action
	 *            (eg. as button or as menu-item)
	 */
	protected void updateComponent(PAction a, C c, ActionUIScope scope) {
		c.setToolTipText(AbstractPAction.getTooltipTextWithShortcut(a));
		c.setEnabled(a.isEnabled());
		// Visibility follows availability, while enabled state is set separately above, so an
		// unavailable action is hidden whatever its enabled state.
		c.setVisible(a.isAvailable());
	}

	/**
	 * updates this ui-component to be in sync with the related action.
	 */
	protected final void updateComponent() {
		updateComponent(getAction(), getComponent(), getScope());
	}

	/**
	 * register required listeners between action and component.
	 * 
	 * @param a
	 *            the action-reference to implement the action functionality
	 * @param c
	 *            the ui-component to call the action
	 */
	protected void registerListeners(PAction a, C c) {
	}

	/**
	 * unregister listeners between action and component.
	 * 
	 * @param a
	 *            the action-reference
	 * @param c
	 *            the ui-component
	 */
	protected void unregisterListeners(PAction a, C c) {
	}

	/**
	 * bind all available sub-action-ui's of this action-ui.
	 */
	protected void bindSubActions() {
	}

	/**
	 * release all bound sub-action-ui's of this action-ui.
	 */
	protected void releaseSubActions() {
	}
}
