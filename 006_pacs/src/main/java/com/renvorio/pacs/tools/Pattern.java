package com.renvorio.pacs.tools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds precompiled regular expressions for common separators, helpers for the asterisk wildcard
 * syntax with backslash escapes, and a pattern for DICOM tag notation.
 */
public class Pattern {

	/**
	 * Since I don't want to (or can't) rewrite building-blocks of the Java API I can't simply replace the API's usage of Strings
	 * to regular expressions by compiles Pattern instances. But the constructs String.split(String) and String.replaceAll(String)
	 * build and compile regular expressions every time. Depending on how the String is split or replaced the compiled Pattern can
	 * be reused. These compiled patterns are defined here for convenience.
	 */

	public static final java.util.regex.Pattern DOT = java.util.regex.Pattern.compile("\\.");
	public static final java.util.regex.Pattern EQUAL = java.util.regex.Pattern.compile("=");
	public static final java.util.regex.Pattern COMMA = java.util.regex.Pattern.compile(",");
	public static final java.util.regex.Pattern SPACE = java.util.regex.Pattern.compile(" ");
	public static final java.util.regex.Pattern AMPERSAND = java.util.regex.Pattern.compile("&");
	public static final java.util.regex.Pattern ASTERISK = java.util.regex.Pattern.compile("\\*");
	public static final java.util.regex.Pattern SEMI_COLON = java.util.regex.Pattern.compile(";");
	public static final java.util.regex.Pattern BACK_SLASH = java.util.regex.Pattern.compile("\\\\");
	public static final java.util.regex.Pattern PLUS = java.util.regex.Pattern.compile("\\+");
	public static final java.util.regex.Pattern MINUS = java.util.regex.Pattern.compile("\\-");
	public static final java.util.regex.Pattern COLON = java.util.regex.Pattern.compile(":");
	public static final java.util.regex.Pattern CR_LF = java.util.regex.Pattern.compile("\r\n");
	public static final java.util.regex.Pattern NEWLINE = java.util.regex.Pattern.compile("\n");
	public static final java.util.regex.Pattern PATH_SEPERATOR = java.util.regex.Pattern.compile(File.pathSeparator);
	public static final java.util.regex.Pattern SLASH = java.util.regex.Pattern.compile("/");
	public static final java.util.regex.Pattern PIPE = java.util.regex.Pattern.compile("\\|");
	public static final java.util.regex.Pattern DS = java.util.regex.Pattern.compile("ds");
	public static final java.util.regex.Pattern UNDERSCORE = java.util.regex.Pattern.compile("_");
	public static final java.util.regex.Pattern HASH = java.util.regex.Pattern.compile("#");
	public static final java.util.regex.Pattern DOLLAR = java.util.regex.Pattern.compile("\\$");

	// try to reuse some simple patterns
	public static java.util.regex.Pattern getPattern(String patternString) {
		// Each literal here maps to a precompiled constant, so a caller splitting on "." gets a
		// literal dot match instead of "any character".
		if (".".equals(patternString)) {
			return DOT;
		} else if ("=".equals(patternString)) {
			return EQUAL;
		} else if (",".equals(patternString)) {
			return COMMA;
		} else if (" ".equals(patternString)) {
			return SPACE;
		} else if ("&".equals(patternString)) {
			return AMPERSAND;
		} else if ("*".equals(patternString)) {
			return ASTERISK;
		} else if (";".equals(patternString)) {
			return SEMI_COLON;
		} else if ("\\".equals(patternString)) {
			return BACK_SLASH;
		} else if ("+".equals(patternString)) {
			return PLUS;
		} else if ("-".equals(patternString)) {
			return MINUS;
		} else if (":".equals(patternString)) {
			return COLON;
		} else if ("\r\n".equals(patternString)) {
			return CR_LF;
		} else if ("\n".equals(patternString)) {
			return NEWLINE;
		} else if (File.pathSeparator.equals(patternString)) {
			return PATH_SEPERATOR;
		} else if ("/".equals(patternString)) {
			return SLASH;
		} else if ("|".equals(patternString)) {
			return PIPE;
		} else if ("ds".equals(patternString)) {
			return Pattern.DS;
		} else if ("_".equals(patternString)) {
			return Pattern.UNDERSCORE;
		} else if ("#".equals(patternString)) {
			return Pattern.HASH;
		}

		// Anything not listed is quoted and compiled once, then reused; regex metacharacters in
		// patternString are matched literally.
		java.util.regex.Pattern cachedPattern = cachedCustomPatterns.get(patternString);

		if (cachedPattern == null) {
			// The map is a plain HashMap with no locking, so concurrent first calls with new
			// strings can race on put.
			cachedPattern = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(patternString));
			cachedCustomPatterns.put(patternString, cachedPattern);
		}

		return cachedPattern;
	}

	public static final char WILDCARD_CHARACTER = '*';
	public static final char WILDCARD_ESCAPE_CHARACTER = '\\';

	private static final String WILDCARD_CHARACTER_STRING = Character.toString(WILDCARD_CHARACTER);
	private static final String WILDCARD_ESCAPE_CHARACTER_STRING = Character.toString(WILDCARD_ESCAPE_CHARACTER);
	private static final String ESCAPED_WILDCARD_CHARACTER_STRING = WILDCARD_ESCAPE_CHARACTER_STRING + WILDCARD_CHARACTER_STRING;
	private static final String ESCAPED_WILDCARD_ESCAPE_CHARACTER_STRING = WILDCARD_ESCAPE_CHARACTER_STRING + WILDCARD_ESCAPE_CHARACTER_STRING;

	/**
	 * A backslash escapes the following character whatever it is, so "a\*b" has no wildcard and
	 * "a\\*b" has one.
	 */
	public static boolean containsWildcards(String s) {
		boolean escaped = false;

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if (!escaped) {
				if (c == WILDCARD_ESCAPE_CHARACTER) {
					escaped = true;
				} else if (c == WILDCARD_CHARACTER) {
					return true;
				}
			} else {
				escaped = false;
			}
		}

		return false;
	}

	/**
	 * Backslashes must be doubled before asterisks are escaped; in the other order the backslash
	 * added before each asterisk would be doubled again.
	 */
	public static String escapeWildcards(String s) {
		// escape backslash first
		return s.replace(WILDCARD_ESCAPE_CHARACTER_STRING, ESCAPED_WILDCARD_ESCAPE_CHARACTER_STRING)
				.replace(WILDCARD_CHARACTER_STRING, ESCAPED_WILDCARD_CHARACTER_STRING);
	}

	/**
	 * Unescapes a String that contains escaped asterisk characters. E.g. the input "asd\*asd" will return "asd*asd".
	 */
	public static String unescapeWildcards(String s) {
		StringBuilder stripped = new StringBuilder(s.length());
		boolean escaped = false;

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			// A backslash is dropped only when it precedes "*" or "\"; before any other character,
			// or at the end, it is kept literally.
			if (!escaped && c == WILDCARD_ESCAPE_CHARACTER && i + 1 < s.length() && isCharacterThatNeedsToBeEscaped(s.charAt(i + 1))) {
				escaped = true; // set escaped true if the current character is a backslash and the next character is an asterisk or backslash
			} else {
				// A bare asterisk is rejected instead of copied, so the result never silently
				// contains an unintended wildcard.
				if (!escaped && c == WILDCARD_CHARACTER) { // if an asterisk is not escaped throw an IllegalArgumentException
					throw new IllegalArgumentException("The string '" + s + "' contains unescaped wildcards");
				}
				stripped.append(c);
				escaped = false;
			}
		}

		return stripped.toString();
	}

	private static boolean isCharacterThatNeedsToBeEscaped(char c) {
		return (c == WILDCARD_ESCAPE_CHARACTER) || (c == WILDCARD_CHARACTER);
	}

	/**
	 * Converts a String, that is a valid according to the definition of {@link Pattern#unescapeWildcards(String)}, into a regular
	 * expression which treats asterisk as special unescaped and unquoted wildcard for anything but include escaped wildcards
	 */
	public static String wildcardToRegularExpression(String s) {
		// The whole input is wrapped in \Q...\E so that only unescaped asterisks become regex
		// syntax; "a*b" becomes "\Qa\E.*\Qb\E".
		StringBuilder regexp = new StringBuilder();
		regexp.append("\\Q");

		boolean escaped = false;
		boolean lastCharacterWasBackslash = false;

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			// Escape pairs are consumed as in unescapeWildcards, so "\*" produces a literal
			// asterisk inside the quoted block.
			if (!escaped && c == WILDCARD_ESCAPE_CHARACTER && i + 1 < s.length() && isCharacterThatNeedsToBeEscaped(s.charAt(i + 1))) {
				escaped = true; // set escaped true if the current character is a backslash and the next character is an asterisk oder backslash
			} else if (!escaped && c == WILDCARD_CHARACTER) { // if there is an unescaped asterisk
				regexp.append("\\E"); // unquote our part of the regular expression
				regexp.append(".*"); // add an "any character" + greedy "wildcard"
				regexp.append("\\Q"); // quote the rest
				lastCharacterWasBackslash = false;
			} else if (c == 'E' && lastCharacterWasBackslash) {
				// Special treatment of a '\\E' when happening outside of an escape sequence.
				// Otherwise it might end a preceding escape sequence.
				// If dealt with, set lastCharacterWasBackslash to false to avoid using it again with the next \E.
				regexp.append("\\E\\QE");
				lastCharacterWasBackslash = false;
				escaped = false;
			} else {
				regexp.append(c);
				// Tracks a literal backslash just emitted inside \Q, because a following "E" would
				// form \E and end quoting early.
				lastCharacterWasBackslash = (c == '\\');
				escaped = false;
			}
		}

		regexp.append("\\E"); // add the final \E at the end of the regular expression for quoting

		return regexp.toString();
	}

	/**
	 * The (?iu) prefix makes the whole expression case-insensitive with Unicode case folding.
	 */
	public static String toCaseInsensitivePattern(String regexp) {
		// see Pattern.compile(regexp, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return "(?iu)" + regexp;
	}

	// cache for custom patterns
	private static final Map<String, java.util.regex.Pattern> cachedCustomPatterns = new HashMap<String, java.util.regex.Pattern>();

	/**
	 * Matches "(gggg,eeee)" or "(gggg,eeee,\"creator\")" with four hex digits each and optional
	 * whitespace; the creator group is null when absent.
	 */
	public static final java.util.regex.Pattern dicomTag = java.util.regex.Pattern
			.compile("\\(\\s*(?<group>[0-9a-fA-F]{4})\\s*,\\s*(?<element>[0-9a-fA-F]{4})\\s*(,\\s*\"(?<creator>.*)\"\\s*)?\\)");
	public static final String DICOM_REGEX_GROUP = "group";
	public static final String DICOM_REGEX_ELEMENT = "element";
	public static final String DICOM_REGEX_CREATOR = "creator";

}
