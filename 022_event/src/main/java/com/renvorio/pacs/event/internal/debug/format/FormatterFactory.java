/*
 * Registry mapping a class to its debug formatter, filled once in the static initializer and only
 * read afterwards. Keys match by exact class, so an unregistered class gets null and callers must
 * handle that.
 */
package com.renvorio.pacs.event.internal.debug.format;

import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.event.ListenerSynchronization;
import com.renvorio.pacs.event.internal.Event;
import com.renvorio.pacs.event.internal.task.Task;
import com.renvorio.pacs.event.internal.task.TaskGroup;

import java.util.HashMap;
import java.util.Map;

public class FormatterFactory {

	private static final Map<Class<?>, IFormatter<?>> formatters = new HashMap<Class<?>, IFormatter<?>>();
	static {
		formatters.put( Event.class, new EventFormatter() );
		formatters.put( Task.class, new TaskFormatter() );
		formatters.put( TaskGroup.class, new TaskGroupFormatter() );
		// One instance serves both the concrete class and its interface, so both keys format the
		// same way.
		final IFormatter<?> listenerSynchronizationFormatter = new ListenerSynchronizationFormatter();
		formatters.put( ListenerSynchronization.class, listenerSynchronizationFormatter );
		formatters.put( IListenerSynchronization.class, listenerSynchronizationFormatter );
	}

	@SuppressWarnings("unchecked")
	public static <T> IFormatter<T> getFormatter(Class<T> clazz) {
		// The unchecked cast holds because each key is registered with a formatter for that same
		// type.
		return (IFormatter<T>) formatters.get( clazz );
	}
}
