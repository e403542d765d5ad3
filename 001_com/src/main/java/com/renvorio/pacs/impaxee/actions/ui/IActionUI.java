package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.actions.PAction;

import javax.swing.JComponent;

/**
 * Interface for a generic action-ui actions
 */
public interface IActionUI {

	/**
	 * Returns the action of the action ui.
	 * 
	 * @return the action
	 */
	public PAction getAction();

	/**
	 * Returns the component of the action-ui.
	 * 
	 * @return the component
	 */
	public JComponent getComponent();

	/**
	 * Returns the scope of the action-ui object.
	 * 
	 * @return the scope
	 */
	public ActionUIScope getScope();

	/**
	 * Return the binding state of the action-ui.
	 * 
	 * @return true if action-ui is binded
	 */
	public abstract boolean isBinded();

	/**
	 * Binds the action-ui to its action and component.
	 */
	public abstract void bind();

	/**
	 * Releases the action-ui and frees all used resources.
	 */
	public abstract void release();
}
