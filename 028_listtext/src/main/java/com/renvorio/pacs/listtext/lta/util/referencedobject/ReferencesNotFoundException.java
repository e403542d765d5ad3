package com.renvorio.pacs.listtext.lta.util.referencedobject;

/**
 * Thrown when the objects referenced by a session, key object or presentation state could not be
 * retrieved; the cause is the last retrieval error.
 */
public class ReferencesNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReferencesNotFoundException(Throwable cause) {
		// The message is always the same; what went wrong is found only in the cause.
		super("Referenced objects could not be retrieved.", cause);
	}
}
