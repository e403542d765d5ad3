/*
 * Carries a message with a severity level, category and id, optional continue and abort labels,
 * and an optional stack trace flattened to strings. It can publish itself as the payload of an
 * internal stream event addressed to "notifications". Every field is fixed at construction except
 * two: the trace, which only the Throwable constructors fill, and the abort-button flag, which
 * defaults to true. Severity comparison relies on the declaration order of Level.
 */
package com.renvorio.pacs.notifications;

import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;

import java.io.Serializable;

public class Notification implements Serializable {
	private static final long serialVersionUID = 3173381245324547290L;
	
	public static enum Level {
		INFO, WARN, ERROR, CRITICAL;
	}
	
	
	/**
	 * Resolved once when the class loads, so the event engine must be reachable before
	 * Notification is first touched.
	 */
	private static final int NOTIFICATION_EVENT = EventEngineFactory.getInstance().getEventID("notification.message");
	
	private final Level level;
	private final String category;
	private final String id;
	private final String briefMgs, verboseMsg, continueLabel, abortLabel;
	/**
	 * Stays null unless one of the Throwable constructors was used.
	 */
	private String[] trace;
	private boolean showAbortButton = true;	
	
	
	public Notification(Level level, String category, String id, String briefMgs, String verboseMsg) {
		this(level, category, id, briefMgs, verboseMsg,null,null);
	}

	public Notification(Level level, String category, String id, String briefMgs, String verboseMsg, String continueLabel, String abortLabel) {
		this.level = level;
		this.category = category;
		this.id = id;
		this.briefMgs = briefMgs;
		this.verboseMsg = verboseMsg;
		this.continueLabel = continueLabel;
		this.abortLabel = abortLabel;
	}

	public Notification(Level level, String category, String id, String briefMgs, String verboseMsg, Throwable trace) {
		this(level, category, id, briefMgs, verboseMsg,null,null, trace);
	}
	
	public Notification(Level level, String category, String id, String briefMgs, String verboseMsg, String continueLabel, String abortLabel, Throwable trace) {
		this(level, category, id, briefMgs, verboseMsg, continueLabel, abortLabel);
		// Index 0 holds the throwable's message, which may be null, followed by one entry per
		// stack frame; for example, three frames give an array of four. A null throwable throws
		// NullPointerException here.
		StackTraceElement[] st = trace.getStackTrace();
		this.trace = new String[st.length+1];
		this.trace[0]=trace.getMessage();
		for (int i = 0; i < st.length; i++) {
			this.trace[i+1]=st[i].toString();
		}
	}
	
	public Level getLevel() {
		return level;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getId() {
		return id;
	}
	
	public String getBriefMgs() {
		return briefMgs;
	}
	
	public String getVerboseMsg() {
		return verboseMsg;
	}
	
	public String[] getTrace() {
		return trace;
	}
	
	public String getContinueLabel() {
		return continueLabel;
	}
	
	public String getAbortLabel() {
		return abortLabel;
	}
	
	public void send() {
		// A new event is built on every call, with this object itself as its payload.
		IEvent event = EventEngineFactory.getInstance().createInternalEvent(NOTIFICATION_EVENT);
		event.setDestination(null, "notifications");
		event.setPayload(this);
	    event.setActionInfo(ActionInfo.SINGLE);
	    EventEngineFactory.getInstance().sendStreamEvent(event);
	}
	
	public boolean isMoreSevere(Notification other) {
		if (other == null)
			return true;
		// Compares ordinal positions in Level, so CRITICAL outranks ERROR, WARN and INFO. Equal
		// levels give false, and a null other gives true.
		return getLevel().ordinal() > other.getLevel().ordinal();
	}

	public boolean showAbortButton() {
		return showAbortButton;
	}

	public void showAbortButton(boolean show) {
		this.showAbortButton = show;
	}
}
