package com.renvorio.pacs.listtext.swingx.util.message;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

/**
 * Abstract implementation of an IMessageHandler.
 * 
 */
public abstract class AbstractMessageHandler implements IMessageHandler {
	/**
	 * Replaces all arguments in the message (if it's a string).
	 */
	protected Object substituteArguments(Object message, Object[] arguments) {
		return substituteArguments(message, arguments, null);
	}

	/**
	 * Replaces all arguments in the message (if it's a string) and appends the
	 * stacktrace of the exception. An empty message is replaced by the
	 * stacktrace of the innermost cause.
	 */
	protected Object substituteArguments(Object messageObject,
			Object[] arguments, Throwable exception) {

		// Arguments are formatted only for non-empty strings; non-string messages pass through
		// unchanged apart from the empty-message case.
		if (messageObject instanceof String && !isEmptyMessage(messageObject)) {

			String message = (String) messageObject;
			// With no arguments, MessageFormat is skipped, so quotes and braces in the text stay
			// as written.
			if (arguments != null && arguments.length > 0)
				message = MessageFormat.format(message, arguments);

			if (exception != null)
				message += "\n\n" + exceptionToString(exception);

			return message;
		}
		else {
			// Empty means null or a zero-length string; then only the innermost cause's stack
			// trace is shown, without the outer exceptions.
			if (isEmptyMessage(messageObject) && exception != null)
				messageObject = exceptionToString(getInnermostException(exception));
		}

		return messageObject;
	}

	/**
	 * Return a string representation of the passed exception including the
	 * stacktrace.
	 * 
	 * @param e
	 *            The exception to get the stacktrace from.
	 * @return A string representation of the passed exception including the
	 *         stacktrace.
	 */
	public static String exceptionToString(Throwable e) {

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The printed trace includes the "Caused by" chain.
		e.printStackTrace(pw);
		return sw.toString();
	}

	private Throwable getInnermostException(Throwable ex) {

		if (ex != null) {
			// Follows getCause until it returns null.
			while (ex.getCause() != null)
				ex = ex.getCause();
		}
		return ex;
	}

	private boolean isEmptyMessage(Object message) {

		return message == null
				|| (message instanceof String)
				&& ((String) message).length() <= 0;
	}
}
