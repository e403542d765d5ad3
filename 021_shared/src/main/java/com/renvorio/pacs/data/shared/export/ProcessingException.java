/*
 * Checked exception that carries a technical message and an optional user-facing localized
 * message. Every constructor hands the new instance to the handler from ExceptionHandlerFactory,
 * so creating one reports it even if it is never thrown.
 */
package com.renvorio.pacs.data.shared.export;

import com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactory;

public class ProcessingException extends Exception {

	private static final long	serialVersionUID	= 6165288180150623523L;

	private final String localizedMessage;

	public ProcessingException(String message, String localizedMessage) {
		super(message);
		this.localizedMessage = localizedMessage;
        // Runs after localizedMessage is assigned, so the handler already sees the localized text.
        ExceptionHandlerFactory.getInstance().handleException(this);
	}

	public ProcessingException(String message, String localizedMessage, Throwable cause) {
		super(message, cause);
		this.localizedMessage = localizedMessage;
        ExceptionHandlerFactory.getInstance().handleException(this);
	}
	
	/**
	 * @deprecated use {@link #ProcessingException(String, String, Throwable)} and supply a localized message
	 */
	@Deprecated
	public ProcessingException(String message, Throwable cause) {
		super(message, cause);
		this.localizedMessage = null;
        ExceptionHandlerFactory.getInstance().handleException(this);
	}
	
	/**
	 * @deprecated use {@link #ProcessingException(String, String)} and supply a localized message
	 */
	@Deprecated
	public ProcessingException(String message) {
		super(message);
		this.localizedMessage = null;
        ExceptionHandlerFactory.getInstance().handleException(this);
	}

	@Override
	public String getLocalizedMessage() {
		// Falls back to the technical message when no localized one was given.
		if (localizedMessage != null) {
			return localizedMessage;
		}
		return getMessage();
	}
	
	
	@Override
	public String toString() {
		// Throwable.toString already includes getLocalizedMessage, so message "x" with localized
		// "y" gives the class name, then ": y x".
		return super.toString() + " " + getMessage();
	}
	
	
}
