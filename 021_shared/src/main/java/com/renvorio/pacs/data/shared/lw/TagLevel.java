/*
 * Orders query levels from PATIENT down to INSTANCE, with UNKNOWN last.
 */
package com.renvorio.pacs.data.shared.lw;

public enum TagLevel {

	PATIENT, STUDY, SERIES, INSTANCE, UNKNOWN;

	/**
	 * Returns the lower ordinal, that is, the broader level: maxLevel(STUDY, INSTANCE) gives
	 * STUDY, and UNKNOWN wins only against itself.
	 */
	public static TagLevel maxLevel(TagLevel level1, TagLevel level2) {
		return level1.ordinal() < level2.ordinal() ? level1 : level2;
	}

	/**
	 * Returns the higher ordinal: minLevel(STUDY, INSTANCE) gives INSTANCE, and UNKNOWN beats
	 * every other level.
	 */
	public static TagLevel minLevel(TagLevel level1, TagLevel level2) {
		return level1.ordinal() > level2.ordinal() ? level1 : level2;
	}

}
