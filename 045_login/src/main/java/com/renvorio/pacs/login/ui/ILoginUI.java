/*
 * Contract for a login dialog that is shown with a login manager, the available launchers and the
 * credentials modules, and later hidden.
 */
package com.renvorio.pacs.login.ui;

import com.renvorio.pacs.login.ILoginManager;
import com.renvorio.pacs.login.launcher.ILauncher;
import com.renvorio.pacs.login.ui.credentials.ILoginCredentials;

import java.util.List;

public interface ILoginUI {

	/**
	 * Extension point id that LoginUIFactoryEclipseImpl looks up to find and create the
	 * implementations.
	 */
	String EXT_PT = "com.renvorio.pacs.login.LoginUI"; //$NON-NLS-1$

	void showDialog( ILoginManager manager, java.util.List<ILauncher> launcherList, List<ILoginCredentials> loginCredentialsList );

	void hideDialog();

}
