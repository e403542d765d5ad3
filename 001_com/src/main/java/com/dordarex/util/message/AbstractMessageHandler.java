/*
 * Turns a message into its final text: a non-empty String gets MessageFormat arguments and, if
 * given, the exception's text appended, while a null or empty message is replaced by the text of
 * the exception's innermost cause.
 */
package com.dordarex.util.message;

import java.text.MessageFormat;

public abstract class AbstractMessageHandler implements IMessageHandler {
	
    protected Object substituteArguments(Object message, Object[] args) {
		return substituteArguments(message, args, null);
	}
    
    protected Object substituteArguments(Object message, Object[] args, Throwable t) {
    	if (message instanceof String && !isEmptyMessage(message)) {
    		String s = (String)message;
    		if (args != null && args.length > 0) {
    			s = MessageFormat.format(s, args);
    		}
    		if (t != null) {
    			s = s + "\n\n" + Message.exceptionToString(t);
    		}
    		return s;
    	}
    	// Non-String messages pass through unchanged, and an empty message without a Throwable is
    	// returned as is, so null stays null.
    	if (isEmptyMessage(message) && t != null) {
			t = getInnermostException(t);
			message = Message.exceptionToString(t);
		}
    	return message;
    }
    
    private Throwable getInnermostException(Throwable t) {
        if (t != null) {
            // Follows the cause chain to its end.
            while (t.getCause() != null) {
                t = t.getCause();
            }
        }
        return t;
    }

    private boolean isEmptyMessage(Object message) {
    	return message == null || ((message instanceof String) && ((String)message).length() == 0);
    }

}
