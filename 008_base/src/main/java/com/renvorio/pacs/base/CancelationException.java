/*
 * Checked exception that reports a canceled background job with a fixed message.
 */
package com.renvorio.pacs.base;

public class CancelationException extends Exception {
	private static final String MSG = "User has canceled background job";
	
	public CancelationException() {
		super(MSG);
	}

}
