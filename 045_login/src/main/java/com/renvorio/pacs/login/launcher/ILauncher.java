package com.renvorio.pacs.login.launcher;

/**
 * Interface for all launchers. You can start an executable or a member Method of a static class.
 *
 */
public interface ILauncher {

	public final static String EXT_PT = "com.renvorio.pacs.login.Launcher";

	/**
	 * Event send by the application after successful startup. 
	 */
	public final static String APP_STARTED_EVENT = "application.started";

	/**
	 * Eventpath send by the junit runner after the application has been started. 
	 */
	public final static String EVENT_PATH_APP_STARTED = "junit.runner"; //$NON-NLS-1$


	/**
	 * Tells when in the startup sequence a launcher runs relative to login.
	 */
	public enum LauncherType {
		/**
		 * run after login, core etc. started
		 */
		Normal,		
		/**
		 * run right after login
		 */
		Prestart, 	
		/**
		 * executed after application start as memberstatic method before login
		 */
		External,	
		/**
		 * a launcher for extended Authorisation before application start
		 */
		Jumpstart	
	}
	
	/**
	 * @return a arbitrary but unique id used for dependencies
	 */
	public String getId();
	
	/**
	 * @return a short description, displayed in messages
	 */
	public String getDescription();

	/**
	 * @return the launcher type
	 */
	public LauncherType getType();

	/**
	 * @return launches an external executable or a method from a static class.
	 */
	public Integer launch() throws LaunchException;
	
}
