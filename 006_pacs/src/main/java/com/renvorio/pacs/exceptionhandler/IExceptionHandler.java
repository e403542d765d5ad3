package com.renvorio.pacs.exceptionhandler;

public interface IExceptionHandler {

	/**
	 * Extension point id that ExceptionHandlerFactoryEclipseImpl reads.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.core.shared.ExceptionHandlerProvider";

	/**
	 * This method is called every time an uncaught exception occurred.
	 * 
	 * @param t
	 *            the cause
	 */
	public void handleException(Throwable t);

	/**
	 * Shuts down the application.
	 */
	public void applicationShutdown();
}
