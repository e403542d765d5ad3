/*
 * Defines a fixed set of five rendering choices, each pairing a WordgroupType with a lowercase
 * name. Each constructor registers its instance under that name in a shared table that valueOf
 * searches, and toString returns the same name.
 */
package com.dordarex.config.mappingfonts.model.enums;

import java.util.HashMap;
import java.util.Map;

public class WordgroupRenderedAs {

	/**
	 * Must be declared above the constants: static fields are initialized in text order, so
	 * declaring it later would leave the map null while the constructors register into it.
	 */
	private static final Map<String, WordgroupRenderedAs> memberTable = new HashMap<String, WordgroupRenderedAs>();

	public static final WordgroupRenderedAs STRING = new WordgroupRenderedAs(WordgroupType.STRING,
			"string"); //$NON-NLS-1$

	public static final WordgroupRenderedAs NUMBER = new WordgroupRenderedAs(WordgroupType.NUMERIC,
			"number"); //$NON-NLS-1$

	public static final WordgroupRenderedAs DATE = new WordgroupRenderedAs(WordgroupType.DATE,
			"date"); //$NON-NLS-1$

	public static final WordgroupRenderedAs TIME = new WordgroupRenderedAs(WordgroupType.TIME,
			"time"); //$NON-NLS-1$

	public static final WordgroupRenderedAs DATETIME = new WordgroupRenderedAs(
			WordgroupType.DATETIME, "datetime"); //$NON-NLS-1$

	private WordgroupType type;

	/**
	 * The lookup is exact and case-sensitive: "date" gives DATE, while "Date" or null throws.
	 */
	public static WordgroupRenderedAs valueOf(String typeName) {
		WordgroupRenderedAs w = memberTable.get(typeName);
		if (w == null) {
			throw new IllegalArgumentException("Enumeration for WordgroupRenderedAs not found: >" //$NON-NLS-1$
					+ typeName + "<"); //$NON-NLS-1$
		}
		return w;
	}

	private String typeName = null;

	private WordgroupRenderedAs(WordgroupType type, String typeName) {
		this.type = type;
		this.typeName = typeName;

		memberTable.put(typeName, this);
	}

	/**
	 * Summary: Get the type
	 * 
	 * @return type
	 */
	public WordgroupType getType() {
		return type;
	}

	@Override
	public String toString() {
		return typeName;
	}
}
