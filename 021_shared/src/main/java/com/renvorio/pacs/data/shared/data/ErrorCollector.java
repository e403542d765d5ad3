package com.renvorio.pacs.data.shared.data;

/**
 * Counts reported errors and hands each on to an {@link ErrorAcceptor}.
 */
public class ErrorCollector {

	/**
	 * Receives the errors reported to an {@link ErrorCollector}.
	 */
	public interface ErrorAcceptor {
		public void acceptError(String message, Throwable cause);
	}

	private final ErrorAcceptor errorAcceptor;

	private int numberOfErrors = 0;

	/**
	 * @param errorAcceptor
	 *            receives every error; may be null to only count them
	 */
	public ErrorCollector(ErrorAcceptor errorAcceptor) {
		this.errorAcceptor = errorAcceptor;
	}

	public void reportError(String message, Throwable cause) {
		synchronized (this) {
			numberOfErrors++;
		}
		// The acceptor is called outside the lock, so it can run on several threads at once and
		// cannot hold up counting.
		if (errorAcceptor != null) {
			errorAcceptor.acceptError(message, cause);
		}
	}

	public synchronized int getNumberOfErrors() {
		return numberOfErrors;
	}
}
