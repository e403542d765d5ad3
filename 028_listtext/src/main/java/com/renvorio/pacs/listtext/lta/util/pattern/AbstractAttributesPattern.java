package com.renvorio.pacs.listtext.lta.util.pattern;

import com.renvorio.pacs.tools.URLEncodeUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dcm4che3.data.Attributes;

/**
 * Base for the %name placeholders. A subclass supplies the value, and this class substitutes it
 * into a template.
 */
abstract class AbstractAttributesPattern implements IAttributesPattern {

	private final String baseName;
	private final Pattern pattern;

	public AbstractAttributesPattern(String baseName) {
		this.baseName = baseName;
		// Quoting makes the regex match the placeholder literally, so characters in baseName are
		// not read as regex syntax.
		this.pattern = Pattern.compile(Pattern.quote(getPlaceholder()));
	}

	public final String getPlaceholder() {
		StringBuilder sb = new StringBuilder();
		sb.append('%');
		sb.append(baseName);
		return sb.toString();
	}

	public String replace(String template, Attributes attrs, int frame, boolean encodeIllegalChars) {
		String replacement = getReplacementString(attrs, frame);
		// If there is no value, the placeholder is replaced by its own base name. For "%studydesc"
		// this gives "studydesc".
		if (replacement == null || replacement.isEmpty())
			replacement = baseName;
		if (encodeIllegalChars)
			replacement = URLEncodeUtil.encode(replacement);
		return pattern.matcher(template).replaceAll(Matcher.quoteReplacement(replacement));
	}

	/**
	 * Returns the value for the placeholder, or null if there is none; the base name is used instead of a null or empty value.
	 */
	abstract String getReplacementString(Attributes attrs, int frame);

}
