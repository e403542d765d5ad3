/*
 * The value is the pattern's own base name, so '%name' becomes 'name', while getName returns the
 * separately supplied display label.
 */
package com.renvorio.pacs.listtext.lta.util.pattern;

import org.dcm4che3.data.Attributes;

public class FixedStringPattern extends AbstractAttributesPattern {

	private String baseName;
	private String displayedName;

	@SuppressWarnings("unused")
	private FixedStringPattern(String baseName) {
		super(baseName);
		this.baseName = baseName;
	}

	public FixedStringPattern(String baseName, String displayedName) {
		super(baseName);
		this.baseName = baseName;
		this.displayedName = displayedName;
	}

	@Override
	public String getName() {
		return displayedName;
	}

	@Override
	String getReplacementString(Attributes attrs, int frame) {
		// This is the same string the superclass falls back to on a null or empty value, so the
		// result is the base name either way.
		return baseName;
	}
}
