/*
 * Subclass constructors pass a type name and store named values with put; callers read them by
 * name or through a read-only view.
 */
package com.renvorio.integration.notifications;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A notification sent to the integrated applications: a type name and named values.
 */
public abstract class AbstractNotification {

	private final String type;
	/**
	 * Insertion-ordered, so getValues and toString list values in put order; a repeated name
	 * replaces its value.
	 */
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	protected AbstractNotification(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	protected void put(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}

	public Map<String, Object> getValues() {
		return Collections.unmodifiableMap(values);
	}

	@Override
	public String toString() {
		return type + values;
	}
}
