/*
 * Renders a task by its listener's simple class name and its event. A null task gives
 * "Task(UNKNOWN)", and a missing listener prints as "null".
 */
package com.renvorio.pacs.event.internal.debug.format;

import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.internal.Event;
import com.renvorio.pacs.event.internal.task.Task;

public class TaskFormatter extends AbstractFormatter<Task> {

	@Override
	public String format(Task t, FORMAT_MODE mode) {
		if ( t == null ) {
			return "Task(UNKNOWN)";
		}
		final IEventListener listener = t.l;
		String listenerClassName = null;
		if ( listener != null ) {
			listenerClassName = listener.getClass().getSimpleName();
		}
		final Event event = t.e;
		if ( FORMAT_MODE.COMPLETE.equals( mode ) ) {
			String formattedEvent = "Event(Unknown)";
			if ( event != null ) {
				// COMPLETE mode nests the full event text, including its payload, through the
				// registered event formatter.
				final IFormatter<Event> eventFormatter = FormatterFactory.getFormatter( Event.class );
				formattedEvent = eventFormatter.format( event );
			}
			return String.format( "Task(listener: %s, event: %s)", listenerClassName, formattedEvent );
		} else {
			// SHORT mode shows only the event uid, with -1 standing for a task without an event.
			long eventUID = -1;
			if ( event != null ) {
				eventUID = event.uid;
			}
			return String.format( "Task(listener: %s, eventUID: %s)", listenerClassName, eventUID );
		}

	}

}
