/*
 * A credentials input module: an AWT component, the entered values as a map, and hooks for a
 * failed login and for shutdown.
 */
package com.renvorio.pacs.login.ui.credentials;

import java.awt.Component;
import java.util.Map;

public interface ILoginCredentials {

	String EXT_PT = "com.renvorio.pacs.login.LoginCredentials"; //$NON-NLS-1$

	Component getUIComponent();

	Map getCredentials();

	void shutdown();

	void handleBadLogin();
}
