package com.renvorio.pacs.login.launcher;

/**
 * Thrown by {@link ILauncher#launch()} when the launched application could not be started.
 *
 */
public class LaunchException extends Exception {

	/**
	 * The class adds no fields to Exception; the serial form depends on this id.
	 */
	private static final long serialVersionUID = 1L;

	public LaunchException(String message) {
		super(message);
	}
}
