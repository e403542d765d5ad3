package com.renvorio.pacs.event;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Util class to create a map from eventID to method using the annotation {@link EventHandleMethod}.
 *
 */
public final class AnnotatedEventDispatchUtil {
	private static final IEventEngine EVENT_ENGINE = EventEngineFactory.getInstance();

	private AnnotatedEventDispatchUtil () {}

	/**
	 * Creates a map from eventID to method using the declared methods of the given class with the
	 * {@link EventHandleMethod} annotation.
	 *
	 * @param eventHandleClass the class with annotated methods
	 * @return the map from eventID to method
	 */
	public static Map<Integer, Method> createEventHandleMethodMap(Class<?> eventHandleClass) {
		// Only methods declared on the class itself are scanned, so inherited annotated methods
		// are skipped.
		Map<Integer, Method> eventHandleMethodFromEventIDMap = new HashMap<>();
		for (Method method : eventHandleClass.getDeclaredMethods()) {
			if (method.isAnnotationPresent(EventHandleMethod.class)) {
				EventHandleMethod eventMethodAnnotation = method.getAnnotation(EventHandleMethod.class);
				// Two methods that map to the same event id collide, and the one iterated later
				// overwrites the other. getDeclaredMethods has no defined order.
				eventHandleMethodFromEventIDMap.put(EVENT_ENGINE.getEventID(eventMethodAnnotation.eventName()), method);
			}
		}
		return eventHandleMethodFromEventIDMap;
	}
}
