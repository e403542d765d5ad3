package com.renvorio.pacs.login;

/**
 * Constructor for session implementation.
 *
 */
public interface ISessionConstructor {
	/**
	 * Extension point id read by LoginSessionFactoryEclipseImpl to find the ISessionConstructor.
	 */
	String EXT_PT = "com.renvorio.pacs.core.shared.LoginSessionProvider";
	
	/**
	 * return a ISession
	 */
	ISession createSession();
}
