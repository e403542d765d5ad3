package com.renvorio.pacs.core;

/**
 * The Application Management has two main functions. The modification of the application state (restart/shutdown) and query the application type at a specific time.<p>
 * The shutdown event is structured in three stages:<br>
 * 1. The {@link ApplicationManagement#APP_REQUEST_SHUTDOWN} event is sent to force any other components to cancel their transition event. (e.g. changing the user logs the current user out) 
 * The execution of the event is exclusive.
 * 2. The {@link ApplicationManagement#APP_PREPARE_SHUTDOWN} event is sent to all its listeners. The majority of listeners register to this event.<br>
 * 3. The {@link ApplicationManagement#APP_SHUTDOWN} event is sent as a blocking event, after which termination occurs.<p>
 * 
 * 
 */
public interface IApplicationManagement {
	/**
	 * @return boolean {@code true}, if the application is shutting down.
	 */
	public boolean isShuttingDown();
	
	/**
	 * Initiate a shutdown or a restart (if shouldRestart is true). 
	 * This call does not block until the termination has actually performed! Use {@link #waitForTermination()} for that purpose!
	 * @param shouldRestart if <code>true</code> a restart will be issued after the shutdown.
	 */
	public void shutdown(final boolean shouldRestart);
	
	/**
	 * This call blocks until the application's life cycle has been terminated.
	 * @return the application's return code.
	 */
	public Integer waitForTermination();
	
	/**
	 * 
	 * @return The Application Type. This type is "ImpaxEEMammo", if the execution took place within the Mammo IMPAX.
	 */
	public ApplicationType getApplicationType();
	
	
}
