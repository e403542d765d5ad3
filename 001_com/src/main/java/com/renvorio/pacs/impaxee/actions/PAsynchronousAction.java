/*
 * Routes the plain perform call to the listener variant, passing no listener.
 */
package com.renvorio.pacs.impaxee.actions;

import java.awt.Component;

public interface PAsynchronousAction extends PAction {

	@Override
	default boolean perform(Component uiComponent) {
		return perform(uiComponent, null);
	}

	boolean perform(Component uiComponent, PAsynchronousActionListener listener);
}
