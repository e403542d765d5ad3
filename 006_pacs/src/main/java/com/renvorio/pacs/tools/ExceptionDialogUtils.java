/*
 * Hands a throwable to a new, separately named thread's uncaught-exception handler, naming the
 * calling thread as its source, so the caller does not block.
 */
package com.renvorio.pacs.tools;

public final class ExceptionDialogUtils {
	
	private ExceptionDialogUtils() {}
	
	public static void displayExceptionToUser(Throwable throwableToDisplay){
		final Thread callingThread = Thread.currentThread();
		new Thread("Error Dialog started by "+callingThread.getName()) {
			@Override
			public void run() {
				Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(callingThread, throwableToDisplay);
			}
		}.start();
	}
}
