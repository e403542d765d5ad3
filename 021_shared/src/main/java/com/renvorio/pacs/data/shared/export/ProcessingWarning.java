/*
 * Signals a warning only through its type. Both constructors require a localized message, and
 * through the superclass each instance is reported to the exception handler when created.
 */
package com.renvorio.pacs.data.shared.export;

/**
 * a {@link ProcessingException} that signals a warning
 */
public class ProcessingWarning extends ProcessingException {
	
	private static final long serialVersionUID = 2288991135836419617L;

	public ProcessingWarning(String message, String localizedMessage, Throwable cause) {
		super(message, localizedMessage, cause);
	}

	public ProcessingWarning(String message, String localizedMessage) {
		super(message, localizedMessage);
	}
	
}
