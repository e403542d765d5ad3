package com.renvorio.pacs.cache;

/**
 * This exception is thrown when no proper handler is available for a cache
 * item that has to be stored or loaded.
 *
 */
public class NoHandlerForObjectException extends RuntimeException {

	/**
	 * Fixed so that serialized instances stay compatible as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 3257853190249590839L;

	/**
	 * Constructor.
	 */
	public NoHandlerForObjectException() {
		// Unchecked, so callers storing or loading cache items need not declare it.
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 */
	public NoHandlerForObjectException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 * @param cause
	 */
	public NoHandlerForObjectException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor.
	 * 
	 * @param cause
	 */
	public NoHandlerForObjectException(Throwable cause) {
		super(cause);
	}

}
