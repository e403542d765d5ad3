package com.renvorio.integration;

/**
 * Creates the helper object that a component offers to scripts run by the integration framework.
 */
public interface IScriptHelperCreator {

	/**
	 * Returns the object that is put into a script's scope for this component.
	 */
	Object createHelper();
}
