package com.renvorio.pacs.listtext.swingx.util.message;

import com.renvorio.pacs.listtext.swingx.controls.Messages;

import java.awt.Component;

/**
 * Use this class for all actions which should inform the user about some
 * action/error, ask the user for information and similar things.
 * 
 */
public interface IMessageHandler {

	/**
	 * Titles are looked up once when the interface is initialised, so later locale changes do not
	 * update them.
	 */
	public static final String DEFAULT_INFORMATION_TITLE = Messages.getString("Information");

	public static final String DEFAULT_WARNING_TITLE = Messages.getString("Warning");

	public static final String DEFAULT_QUESTION_TITLE = Messages.getString("Question");

	public static final String DEFAULT_ERROR_TITLE = Messages.getString("Error");

	/**
	 * Method to inform the user about an exceptional situation with a message
	 * that tries to explain the reason.
	 * 
	 * @param title Title to use for the informing screen.
	 * @param message Optional message that should inform the user about the reason
	 *          of the exception. Message may include arguments for the
	 *          {@link java.text.MessageFormat} syntax like '{0}' (see also Java
	 *          classes {@link java.text.MessageFormat} and {@link Messages})
	 * @param arguments Optional values that will be concatenated into the message (see
	 *          the message parameter for details). A specified stacktrace should
	 *          not be added with the arguments anymore.
	 * @param ex
	 *            An optional exception object whose stacktrace is shown.
	 */
	public void error(Throwable ex, String title, Object message, Object[] arguments);

	/**
	 * Method to inform the user with a warning message.
	 * 
	 * @param title Title to use for the warning message.
	 * @param message Message that informs the user about the warning. Message may
	 *          include arguments for the {@link java.text.MessageFormat} syntax
	 *          like '{0}' (see also Java classes {@link java.text.MessageFormat}
	 *          and {@link Messages})
	 * @param arguments Values that will be concatenated into the message (see the message
	 *          parameter for details).
	 */
	public void warning(String title, Object message, Object[] arguments);

	/**
	 * Method to inform the user with an optional message.
	 * 
	 * @param title Title to use for the message.
	 * @param message Message (String or whatsoever) that informs the user. Message may
	 *          include arguments for the {@link java.text.MessageFormat} syntax
	 *          like '{0}' (see also Java classes {@link java.text.MessageFormat}
	 *          and {@link Messages})
	 * @param arguments Values that will be concatenated into the message (see the message
	 *          parameter for details).
	 */
	public void info(String title, Object message, Object[] arguments);

	/**
	 * Used to let the user make a decision between ok and cancel. It prints out
	 * the given message and/or error and returns with the cancel or ok constant
	 * as defined by javax.swing.JOptionPane.<br>
	 * 
	 * @param title Title to use for the dialog.
	 * @param message Message that informs the user about the decision to make. Message
	 *          may include arguments for the {@link java.text.MessageFormat}
	 *          syntax like '{0}' or {1}' (see also Java classes
	 *          {@link java.text.MessageFormat} and {@link Messages})
	 * @param arguments Values that will be concatenated into the message (see the message
	 *          parameter for details).
	 * @param alreadyScaled Whether the message has already been scaled
	 * @return The decided answer as defined in {@link javax.swing.JOptionPane}.
	 */
	public int okCancel(String title, Object message, Object[] arguments, boolean alreadyScaled);
	
	/**
	 * Behaves like {@link #okCancel(String, Object, Object[], boolean)} but allows to
	 * specify the message type.
	 * 
	 * @param messageType
	 *            the type of message (ERROR_MESSAGE, INFORMATION_MESSAGE,
	 *            WARNING_MESSAGE, QUESTION_MESSAGE, or PLAIN_MESSAGE)
	 * 
	 * @see #okCancel(String, Object, Object[], boolean)
	 */
	public int okCancel(String title, Object message, Object[] arguments, int messageType, boolean alreadyScaled);
	
	
	/**
	 * Used to let the user make a decision between yes and no. It prints out
	 * the given message and/or error and returns with the yes or no constant
	 * as defined by javax.swing.JOptionPane.<br>
	 * 
	 * @param title Title to use for the dialog.
	 * @param message Message that informs the user about the decision to make. Message
	 *          may include arguments for the {@link java.text.MessageFormat}
	 *          syntax like '{0}' or {1}' (see also Java classes
	 *          {@link java.text.MessageFormat} and {@link Messages})
	 * @param arguments Values that will be concatenated into the message (see the message
	 *          parameter for details).
	 * @return The decided answer as defined in {@link javax.swing.JOptionPane}.
	 */
	public int yesNo(String title, Object message, Object[] arguments);

	/**
	 * Behaves like {@link #yesNo(String, Object, Object[])} but allows to
	 * specify the message type.
	 * 
	 * @param messageType
	 *            the type of message (ERROR_MESSAGE, INFORMATION_MESSAGE,
	 *            WARNING_MESSAGE, QUESTION_MESSAGE, or PLAIN_MESSAGE)
	 * 
	 * @see #yesNo(String, Object, Object[])
	 */
	public int yesNo(String title, Object message, Object[] arguments, int messageType);

	/**
	 * Used to let the user choose the given options. Compared to yesNo, this
	 * method allows to pass other texts like okCancel and returns with the
	 * chosen option.
	 * 
	 * @param title Title to use for the dialog.
	 * @param message Message that informs the user about the decision to make. Message
	 *          may include arguments for the {@link java.text.MessageFormat}
	 *          syntax like '{0}' or {1}' (see also Java classes
	 *          {@link java.text.MessageFormat} and {@link Messages})
	 * @param arguments Values that will be concatenated into the message (see the message
	 *          parameter for details).
	 * @param options The options to choose from.
	 * @return The chosen option, or null if closed.
	 */
	public Object choose(String title, Object message, Object[] arguments,
		Object... options);
	
	/**
	 * Lets the user pick one of the options from a list input, the first one preselected. Returns
	 * the chosen option, or null if cancelled or closed. At least one option is required.
	 */
	public Object chooseFromList(String title, Object message, Object[] arguments, int messageType,
		Object... options);

	/**
	 * Displays an input dialog, where the user can enter a number.
	 * 
	 * @param title
	 *            Title to use for the dialog.
	 * @param message
	 *            Message that informs the user about the decision to make.
	 *            Message may include arguments for the
	 *            {@link java.text.MessageFormat} syntax like '{0}' or {1}' (see
	 *            also Java classes {@link java.text.MessageFormat} and
	 *            {@link Messages})
	 * @param arguments
	 *            Values that will be concatenated into the message (see the
	 *            message parameter for details).
	 * @param initialValue
	 *            The initial value that is displayed.
	 * @param unit
	 *            The unit that is displayed next to the number field.
	 * @param isSigned
	 *            Whether the number input field supports negative values.
	 * @return The entered number, or <code>null</code> if cancelled.
	 */
	public Number queryNumber(String title, Object message, Object[] arguments, Double initialValue, String unit, boolean isSigned);

	/**
	 * Displays a requestor for a string, where the user can enter the string.
	 * 
	 * @param parentComponent
	 *            parent component
	 * @param title
	 *            Title to use for the dialog.
	 * @param message
	 *            Message that informs the user about the decision to make.
	 *            Message may include arguments for the
	 *            {@link java.text.MessageFormat} syntax like '{0}' or {1}' (see
	 *            also Java classes {@link java.text.MessageFormat} and
	 *            {@link Messages})
	 * @param initialText
	 *            The initialized value
	 * @return The entered string, null if closed by cancel
	 */
	public Object input(Component parentComponent, Object message, String title,
		Object initialText);

	/**
	 * Show a popup message that does not require manual confirmation via button press.
	 * Implementation is at the users discretion.
	 */
	public void showMessagePopup(String title, Integer messageSeverity);

	/**
	 * Displays the given selection message; how it is confirmed or aborted is left to the message
	 * itself.
	 */
	public void showSelectionMessage(ISelectionMessage message);

}
