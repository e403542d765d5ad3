package com.dordarex.util.message;

import com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactory;
import com.renvorio.pacs.listtext.swingx.util.message.IMessageHandler;

import java.awt.Component;
import java.util.Stack;

/**
 * The class Message gives a platform independant access to GUI
 * functionalites.
 *
 * @see        com.renvorio.pacs.listtext.swingx.util.message.IMessageHandler
 */
public class Message {

    /**
     * OK option to choose
     */
    public final static int OK = 0;

    /**
     * Yes option to choose
     */
    public final static int YES = OK;

    /**
     * No option to choose
     */
    public final static int NO = 1;

    /**
     * Cancel option to choose
     */
    public final static int CANCEL = 2;

    /**
     * Handlers form a stack, and every public method below delegates to the topmost one only. The
     * stack starts empty, so at least one handler must be pushed before any message method is
     * called. Otherwise peek throws EmptyStackException. Stack is a synchronized Vector, so single
     * push and peek calls do not interleave. A sequence of such calls is still not atomic.
     */
    private static Stack<IMessageHandler> messageHandlers = new Stack<IMessageHandler>();

    /**
     * The newest handler takes over all messages. Earlier handlers stay on the stack underneath
     * it. No method here ever pops a handler, so a handler pushed once stays active until another
     * is pushed on top.
     */
    public static void pushMessageHandler(IMessageHandler messageHandler) {
        messageHandlers.push(messageHandler);
    }

    /**
     * Returns the current handler without removing it. It throws EmptyStackException while no
     * handler has been pushed.
     */
    private static IMessageHandler peekMessageHandler() {
        return messageHandlers.peek();
    }

    /**
     * Shows an information.
     *
     * @param message the message to show to the user.
     */
    public static void info(Object message){
        peekMessageHandler().info(IMessageHandler.DEFAULT_INFORMATION_TITLE, message, null);
    }

    /**
     * Shows an information.
     *
     * @param title   the title of the information
     * @param message the message to show to the user.
     */
    public static void info(String title, Object message){
        peekMessageHandler().info(title, message, null);
    }

    /**
     * Shows an error.
     *
     * @param message the message to show to the user.
     */
    public static void error(Object message){
        peekMessageHandler().error(null, IMessageHandler.DEFAULT_ERROR_TITLE, message,null);
    }

    /**
     * Shows an error message, where the passed exception is only the source for
     * the error. The <code>ex</code> shall be delivered to the exception handler
     * plugin.
     *
     * @param ex Exception which is the source for the error
     * @param message the message to show to the user.
     */
    public static void error(Throwable ex, Object message) {
        // The exception is handed to the exception handler first, before the user sees the
        // message. If handleException throws, the message is never shown.
        ExceptionHandlerFactory.getInstance().handleException(ex);
        // The throwable is also passed on to the message handler. The overloads without an
        // exception pass null in this position.
        peekMessageHandler().error(ex, IMessageHandler.DEFAULT_ERROR_TITLE, message,null);
    }

    /**
     * Shows an error.
     *
     * @param title   the title of the error
     * @param message the message to show to the user.
     */
    public static void error(String title, Object message){
        peekMessageHandler().error(null, title, message,null);
    }

    /**
     * Asks a question to the user where he can choose between OK and Cancel.
     *
     * @param message the message to show to the user.
     */
    public static int okCancel(Object message){
        return okCancel(IMessageHandler.DEFAULT_QUESTION_TITLE, message);
    }

    /**
     * Asks a question to the user where he can choose between OK and Cancel.
     *
     * @param title   the title of the question
     * @param message the message to show to the user.
     */
    public static int okCancel(String title, Object message){
        return okCancel(title, message, null);
    }

    /**
     * Asks a question to the user where he can choose between OK and Cancel.
     *
     * @param title     the title of the question
     * @param message   the message to show to the user.
     * @param arguments the arguments passed on with the message
     */
    public static int okCancel(String title, Object message, Object[] arguments){
        // The fourth argument is always false for every okCancel overload here. The returned int
        // comes straight from the handler, so callers compare it against the handler's own
        // constants.
        return peekMessageHandler().okCancel(title, message, arguments, false);
    }

    /**
     * Shows a warning.
     *
     * @param message the message to show to the user.
     */
    public static void warning(Object message){
        warning(IMessageHandler.DEFAULT_WARNING_TITLE, message);
    }

    /**
     * Shows a warning.
     *
     * @param title   the title of the warning
     * @param message the message to show to the user.
     */
    public static void warning(String title, Object message){
        warning(title, message, null);
    }

    /**
     * Shows a warning.
     *
     * @param title     the title of the warning
     * @param message   the message to show to the user.
     * @param arguments the arguments passed on with the message
     */
    public static void warning(String title, Object message, Object[] arguments){
        peekMessageHandler().warning(title, message, arguments);
    }

    /**
     * Asks a question to the user where he can choose between Yes and No.
     *
     * @param message the message to show to the user.
     */
    public static int yesNo(Object message){
        return yesNo(IMessageHandler.DEFAULT_QUESTION_TITLE, message);
    }

    /**
     * Asks a question to the user where he can choose between Yes and No.
     *
     * @param title   the title of the question
     * @param message the message to show to the user.
     */
    public static int yesNo(String title, Object message){
        return yesNo(title, message, null);
    }

    /**
     * Asks a question to the user where he can choose between Yes and No.
     *
     * @param title     the title of the question
     * @param message   the message to show to the user.
     * @param arguments the arguments passed on with the message
     */
    public static int yesNo(String title, Object message, Object[] arguments){
        // YES shares the value 0 with OK. Callers of yesNo and okCancel can therefore test both
        // answers with the same constant.
        return peekMessageHandler().yesNo(title, message, arguments);
    }

    /**
     * Asks a question to the user where he can choose between multiple options.
     *
     * @param title     the title of the question
     * @param message   the message to show to the user.
     * @param arguments the arguments passed on with the message
     * @param options   the options from which the user may choose
     */
    public static Object choose(String title, Object message, Object[] arguments, Object... options){
        // Options are a varargs array. Calling this with no options passes an empty array, not
        // null. The chosen object is returned as the handler gives it back.
        return peekMessageHandler().choose(title, message, arguments, options);
    }

    /**
     * Asks the user to enter a number.
     *
     * @param title        the title of the question
     * @param message      the message to show to the user.
     * @param arguments    the arguments passed on with the message
     * @param initialValue the initial value
     * @param unit         the unit of the value
     * @param isSigned     whether the value may be signed
     */
    public static Number queryNumber(String title, Object message, Object[] arguments, Double initialValue, String unit, boolean isSigned){
        // The initial value is a boxed Double and is handed on unchanged, so null reaches the
        // handler as null.
        return peekMessageHandler().queryNumber(title, message, arguments, initialValue, unit, isSigned);
    }

    /**
     * Gets an Input from the user where he can enter.
     *
     * @param parent       The calling component
     * @param message      the message to show to the user.
     * @param title        the title of the input dialog
     * @param initialValue the initial value.
     */
    public static Object input(Component parent, Object message, String title, Object initialValue){
        return peekMessageHandler().input(parent,message,title,initialValue);
    }

    /**
     *  Shows a message popup.
     *
     * @param message The message to show
     * @param timeout The timeout delay
     */
    public static void showMessagePopup(String message, Integer timeout){
        // The timeout is a boxed Integer, so null is passed on to the handler as is. Its unit and
        // meaning are left to the handler.
        peekMessageHandler().showMessagePopup(message, timeout);
    }
}
