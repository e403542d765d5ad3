package com.renvorio.pacs.listtext.lta.base;

import com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactory;
import com.renvorio.pacs.listtext.swingx.util.message.IMessageHandler;

import java.awt.Component;
import java.util.Stack;

/**
 * Class handling user messages of LTA applications.
 * <p>
 * All calls are forwarded to the message handler on top of the handler stack.
 */
public class LTAMessage {

	/**
	 * The user has chosen OK; an integer value.
	 */
	public static final int OK = 0;
	/**
	 * The user has chosen yes; an integer value.
	 */
	public static final int YES = 0;
	/**
	 * The option is negative, for example no, cancel or do not; an integer
	 * value.
	 */
	public static final int NO = 1;
	/**
	 * The user has canceled the operation; an integer value.
	 */
	public static final int CANCEL = 2;

	/**
	 * Calls use only the topmost handler, while the handlers beneath it are kept. There is no pop
	 * method, so a handler that has been pushed stays on the stack. If nothing has been pushed,
	 * every call fails with EmptyStackException from peek.
	 */
	private static Stack<IMessageHandler> messageHandlers = new Stack<IMessageHandler>();

	/**
	 * Push a message handler.
	 * {@link #info(Object)}, {@link #error(Object)} and so on will be forwarded to this handler.
	 * @param messageHandler the handler to forward messages to
	 */
	public static void pushMessageHandler(IMessageHandler messageHandler) {
		messageHandlers.push(messageHandler);
	}

	private static IMessageHandler peekMessageHandler() {
		return messageHandlers.peek();
	}

	public static void info(Object message) {
		peekMessageHandler().info(IMessageHandler.DEFAULT_INFORMATION_TITLE, message, null);
	}
	public static void info(String title, Object message) {
		peekMessageHandler().info(title, message, null);
	}
	public static void error(Object message) {
		peekMessageHandler().error(null, IMessageHandler.DEFAULT_ERROR_TITLE, message, null);
	}
	public static void error(Throwable ex, Object message) {
		// The exception goes to the global exception handler first. After that, the user sees the
		// message through the current handler.
		ExceptionHandlerFactory.getInstance().handleException(ex);
		peekMessageHandler().error(ex, IMessageHandler.DEFAULT_ERROR_TITLE, message, null);
	}
	public static void error(String title, Object message) {
		peekMessageHandler().error(null, title, message, null);
	}
	public static int okCancel(Object message) {
		return okCancel(IMessageHandler.DEFAULT_QUESTION_TITLE, message);
	}
	public static int okCancel(String title, Object message) {
		return okCancel(title, message, null);
	}
	public static int okCancel(String title, Object message, Object[] arguments) {
		return peekMessageHandler().okCancel(title, message, arguments, false);
	}
	public static int okCancel(String title, Object message, int messageType) {
		return okCancel(title, message, null, messageType);
	}
	public static int okCancel(String title, Object message, Object[] arguments, int messageType) {
		return peekMessageHandler().okCancel(title, message, arguments, messageType, false);
	}
	public static void warning(Object message) {
		warning(IMessageHandler.DEFAULT_WARNING_TITLE, message);
	}
	public static void warning(String title, Object message) {
		warning(title, message, null);
	}
	public static void warning(String title, Object message, Object[] arguments) {
		peekMessageHandler().warning(title, message, arguments);
	}
	public static int yesNo(Object message) {
		return yesNo(IMessageHandler.DEFAULT_QUESTION_TITLE, message);
	}
	public static int yesNo(String title, Object message) {
		return yesNo(title, message, null);
	}
	public static int yesNo(String title, Object message, Object[] arguments) {
		return peekMessageHandler().yesNo(title, message, arguments);
	}
	public static int yesNo(String title, Object message, Object[] arguments, int messageType) {
		return peekMessageHandler().yesNo(title, message, arguments, messageType);
	}
	public static Object choose(String title, Object message, Object[] arguments, Object... options) {
		return peekMessageHandler().choose(title, message, arguments, options);
	}
	public static Object chooseFromList(String title, Object message, Object[] arguments, int messageType, Object... options) {
		return peekMessageHandler().chooseFromList(title, message, arguments, messageType, options);
	}
	public static Number queryNumber(String title, Object message, Object[] arguments, Double initialValue, String unit, boolean isSigned) {
		return peekMessageHandler().queryNumber(title, message, arguments, initialValue, unit, isSigned);
	}
	public static Object input(Component parent, Object message, String title, Object initialValue) {
		return peekMessageHandler().input(parent, message, title, initialValue);
	}
}
