/*
 * Inserts a tag's string value with each of \ / : * ? " < > | replaced by an underscore.
 */
package com.renvorio.pacs.listtext.lta.util.pattern;

import java.util.regex.Pattern;

import org.dcm4che3.data.Attributes;

public class StringAttributesPattern extends AbstractTagAttributesPattern {

	private static final Pattern ILLEGAL_CHAR_PATTERN = createIllegalCharPattern();
	private static final String ILLEGAL_CHAR_REPLACEMENT = "_"; //$NON-NLS-1$

	public StringAttributesPattern(String baseName, int tag) {
		super(baseName, tag);
	}

	private static Pattern createIllegalCharPattern() {
		// Each character is quoted and the nine are joined by '|', giving an alternation of
		// literals.
		char[] chars = {'\\', '/', ':', '*', '?', '"', '<', '>', '|'};
		StringBuilder patternSB = new StringBuilder();
		for (char c : chars) {
			if (patternSB.length() > 0)
				patternSB.append('|');
			patternSB.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(patternSB.toString());
	}

	@Override
	String getReplacementString(Attributes attrs, int frame) {
		// Without a value this returns null, so the base name is inserted instead.
		if (!attrs.containsValue(tag))
			return null;
		return ILLEGAL_CHAR_PATTERN.matcher(getValue(attrs)).replaceAll(ILLEGAL_CHAR_REPLACEMENT);
	}

	/**
	 * Subclasses override this to transform the raw string before the character replacement runs.
	 */
	String getValue(Attributes attrs) {
		return attrs.getString(tag);
	}

}
