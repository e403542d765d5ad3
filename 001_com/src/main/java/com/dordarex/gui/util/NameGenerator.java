package com.dordarex.gui.util;

import java.awt.Component;

/**
 * Generates (GUI) component names belonging (as an extension) to an already available component
 * name that will be generated over the parent hierarchy (delegation of <code>getName()</code>).
 * 
 */
public class NameGenerator {

	/**
	 * The first occurrence of this separator marks where the id starts in a numbered name.
	 */
	private static final char NAME_SEPARATOR = ':';

	/**
	 * @param originalName Short name of the (class for the) component in question.
	 * @param parent An existing parent component, to extend the name with an id value.
	 * @return An extended name that is already unique in this parent component.
	 * 
	 */
	public static String getName(String originalName,
			Component parent) {
		// The id is copied from the nearest numbered ancestor; if none exists, the result ends in
		// ":null".
		String idString = extractIdString(numberedName(parent));
		return originalName + NAME_SEPARATOR + idString;
	}

	/**
	 * @param originalName Short name of the (class for the) component in question.
	 * @param id An integer id that has to be available on screen, unique in the context
	 * in which it will be used.
	 * @return An extended name that is already unique in the current context.
	 * 
	 */
	public static String getName(String originalName,
			int id) {
		return originalName + NAME_SEPARATOR + id;
	}

	/**
	 * @param parent
	 * @return the name of the first component in the parent hierarchy that
	 *         contains <code>NAME_SEPARATOR</code>, or null.
	 *  
	 */
	private static String numberedName(Component parent) {
		if (parent == null) {
			return null;
		}
		// The walk stops at the first unnamed component, so numbered names above an unnamed
		// ancestor are never found.
		if (parent.getName() == null) {
			return null;
		}
		if (parent.getName().indexOf(NAME_SEPARATOR) != -1) {
			return parent.getName();
		}
		return numberedName(parent.getParent());
	}

	/**
	 * @param numberedName <code>[something]NAME_SEPARATOR[id]</code>
	 * @return <code>[id]</code>
	 * 
	 */
	private static String extractIdString(String numberedName) {
		if (numberedName == null) {
			return null;
		}
		// Everything after the first separator is the id, e.g. "viewer:3:a" gives "3:a".
		final int idIndex = numberedName.indexOf(NAME_SEPARATOR) + 1;
		return numberedName.substring(idIndex, numberedName.length());
	}
	
}
