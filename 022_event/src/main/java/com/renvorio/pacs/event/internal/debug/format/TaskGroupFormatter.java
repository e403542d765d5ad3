/*
 * Renders a task group as its event in COMPLETE form plus its tasks in SHORT form, so the shared
 * event is printed once, not repeated per task.
 */
package com.renvorio.pacs.event.internal.debug.format;

import com.renvorio.pacs.event.internal.Event;
import com.renvorio.pacs.event.internal.task.Task;
import com.renvorio.pacs.event.internal.task.TaskGroup;

import java.util.Iterator;

public class TaskGroupFormatter extends AbstractFormatter<TaskGroup> {

	@Override
	public String format(TaskGroup tg, FORMAT_MODE mode) {
		final IFormatter<Event> eventFormatter = FormatterFactory.getFormatter( Event.class );
		// A null group event still formats, as "Event(UNKNOWN)", but a null group throws
		// NullPointerException here.
		final String formattedEvent = eventFormatter.format( tg.event );
		final String formattedTasks = formatIncludedTaskList( tg );
		return String.format( "TaskGroup(event: %s, tasks: %s)", formattedEvent, formattedTasks );
	}

	/**
	 * Follows the group's own iteration order, joining tasks with ", " inside brackets. An empty
	 * group gives "[]".
	 */
	private static String formatIncludedTaskList(TaskGroup tg) {
		final IFormatter<Task> taskFormatter = FormatterFactory.getFormatter( Task.class );
		final StringBuffer buf = new StringBuffer();
		boolean first = true;
		buf.append( "[" );
		for ( Iterator<Task> it = tg.iterator() ; it.hasNext() ; ) {
			if ( !first ) {
				buf.append( ", " );
			}
			final Task task = it.next();
			buf.append( taskFormatter.format( task, FORMAT_MODE.SHORT ) );
			first = false;
		}
		buf.append( "]" );
		return buf.toString();
	}
}
