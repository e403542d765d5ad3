/*
 * A checked exception that signals a cancelled query; each constructor passes its message and
 * cause straight to Exception.
 */
package com.renvorio.pacs.data.shared.lw;

public class QueryCancelException extends Exception {

	public QueryCancelException() {
		super();
	}

	public QueryCancelException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public QueryCancelException(final String message) {
		super(message);
	}

	public QueryCancelException(final Throwable cause) {
		super(cause);
	}

}
