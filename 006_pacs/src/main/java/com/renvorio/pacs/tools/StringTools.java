package com.renvorio.pacs.tools;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

/**
 * Helpers for parameter strings, memory sizes, splitting and unique name generation.
 */
public class StringTools
{
	/**
	 * A simple Map{String->String} class with easy add() calls and nicer constructors than HashMap.
	 * <p>
	 * add() is a method call for convenient building.  
	 */
	public static class Parameters implements Iterable<Map.Entry<String,String>>
	{
		/**
		 * Initial capacity of the parameter map.
		 */
		private static final int DEFAULT_INITIAL_CAPACITY = 8;

		/**
		 * The LinkedHashMap is needed to preserve the insertion order such that a later parsing into the
		 * same parameter order is guaranteed.
		 */
		private final LinkedHashMap<String,String> parametersOrderedMap;

		public Parameters()
		{
			parametersOrderedMap = new LinkedHashMap<String,String>(DEFAULT_INITIAL_CAPACITY);
		}

		public Parameters(int initialCapacity)
		{
			parametersOrderedMap = new LinkedHashMap<String,String>(initialCapacity);
		}

		/**
		 * A null key is rejected; a null value is allowed and is written as a bare key by
		 * composeParameterString.
		 */
		public Parameters add(final String key, final String value)
		{
			Objects.requireNonNull(key);
			parametersOrderedMap.put(key, value);

			return this;
		}

		/**
		 * A null Object maps to a null value; any other object is stored as its toString().
		 */
		public Parameters add(final String key, final Object value)
		{
			final String stringValue = (value != null) ? value.toString() : null;
			add(key, stringValue);

			return this;
		}

		@Override
		public String toString()
		{
			return composeParameterString(this);
		}

		@Override
		public Iterator<Map.Entry<String,String>> iterator()
		{
			return parametersOrderedMap.entrySet().iterator();
		}
	}

	public static final String DEFAULT_PARAMETER_MAP_SEPARATOR = " ";
	/**
	 * Separator of keys and value in strings parsed using the StringTools methods.
	 */
	public static final char KEY_VALUE_SEPARATOR = '=';

	private static final String GIGABYTE_SUFFIX = "GB";
	private static final String MEGABYTE_SUFFIX = "MB";
	private static final String KILOBYTE_SUFFIX = "KB";
	private static final long TWO_TO_TENTH_POWER = 1024;
	private static final String STRING_INCREMENT_BASE_SUFFIX = " (2)";

	/**
	 * The estimated lengths are only initial StringBuilder capacities; longer results still work.
	 */
	private static final int COMPOSED_PARAMETER_STRING_ESTIMATED_LENGTH = 300;
	private static final int CLEANED_STRING_ESTIMATED_LENGTH = 100;
	private static final int COMPOSED_LIST_STRING_ESTIMATED_LENGTH = 200;	

	private static final ALogger logger = ALogger.getLogger(StringTools.class);

	/**
	 * Parses a string that describes a memory amount as a number optionally followed by
	 * KB (kilobyte, KiB to be exact), MB (megabyte, MiB to be exact) or GB (gigabyte, GiB to be exact).
	 * If no suffix is present, byte is assumed as default. Recall that
	 * KB = 2^10 = 1024
	 * MB = 2^20 = 1024 * 1024 = 1048576
	 * GB = 2^30 = 1024 * 1024 * 1024 = 1073741824
	 * and no "real" MiB or GiB designations are used, just MB and GB.
	 * <p>
	 * Several examples of valid inputs:
	 * <ul>
	 *   <li>1000</li>
	 *   <li>1KB</li>
	 *   <li>2048MB</li>
	 *   <li>200GB</li>
	 *   <li>57 gb</li>
	 * </ul>
	 * @param bKbMbGb a string that has to be capable of getting parsed into a long value
	 * @throws NumberFormatException if a String could not be parsed into a long value
	 */
	public static long parseMemoryAmount(final String bKbMbGb) {
		try {
			// Upper-casing with a fixed locale makes "57 gb" match "GB", whatever the default
			// locale. Whitespace between the number and the suffix is trimmed away.
			final String trimmedBKbMbGb = bKbMbGb.trim().toUpperCase(Locale.ENGLISH);
			if (trimmedBKbMbGb.endsWith(GIGABYTE_SUFFIX)) {
				final String trimmedAmount = trimmedBKbMbGb.substring(0, trimmedBKbMbGb.length() - GIGABYTE_SUFFIX.length()).trim();
				// "2GB" gives 2 * 1024^3 = 2147483648. Very large amounts can overflow the long
				// silently, because the multiplication is not checked.
				return Long.parseLong(trimmedAmount) * TWO_TO_TENTH_POWER * TWO_TO_TENTH_POWER * TWO_TO_TENTH_POWER;
			} else if (trimmedBKbMbGb.endsWith(MEGABYTE_SUFFIX)) {
				final String trimmedAmount = trimmedBKbMbGb.substring(0, trimmedBKbMbGb.length() - MEGABYTE_SUFFIX.length()).trim();
				return Long.parseLong(trimmedAmount) * TWO_TO_TENTH_POWER * TWO_TO_TENTH_POWER;
			} else if (trimmedBKbMbGb.endsWith(KILOBYTE_SUFFIX)) {
				final String trimmedAmount = trimmedBKbMbGb.substring(0, trimmedBKbMbGb.length() - KILOBYTE_SUFFIX.length()).trim();
				return Long.parseLong(trimmedAmount) * TWO_TO_TENTH_POWER;
			} else {
				return Long.parseLong(trimmedBKbMbGb);
			}
		} catch (final Exception e) {
			// Any failure, including a null argument, is reported as NumberFormatException, and
			// the original cause is dropped.
			throw new NumberFormatException("error while parsing " + bKbMbGb);
		}
	}

	/**
	 * Parses a string of the form <code>"key1=value1 key2=value2 ..."</code> into a Map.
	 * The method assumes that the default separator is a space. 
	 * @param params string to parse, may be <code>null</code>
	 * @return the parsed string
	 */
	public static Map<String,String> parseParameterMap(final String params) {
		return parseParameterMap(params, DEFAULT_PARAMETER_MAP_SEPARATOR);
	}

	/**
	 * Parses a string of the form <code>"key1=value1separatorkey2=value2 ..."</code> into a Map.
	 * @param params string to parse, may be <code>null</code>
	 * @param separator separator between the key value pairs
	 * @return the parsed string
	 */
	public static Map<String,String> parseParameterMap(final String params, final String separator) {
		final Map<String,String> pm = new HashMap<String,String>();
		if ((params == null) || (separator == null))
			return pm;
		
		// StringTokenizer treats every character of separator as a delimiter and skips empty
		// tokens, so runs of separators produce no entries.
		final StringTokenizer st = new StringTokenizer(params, separator);
		while (st.hasMoreTokens()) {
			final String param = st.nextToken();
			final int separatorIndex = param.indexOf(KEY_VALUE_SEPARATOR);
			String key;
			String value;
			// A token without '=' becomes a key with a null value and is not trimmed. Only the
			// first '=' splits the token, so "a=b=c" gives key a and value b=c.
			if (separatorIndex == -1) {
				key = param;
				value = null;
			} else {
				key = param.substring(0, separatorIndex).trim();
				value = param.substring(separatorIndex + 1).trim();
			}
			// Tokens with an empty key, such as "=x", are dropped. A key that appears twice keeps
			// its last value.
			if (key.length() > 0)
				pm.put(key, value);
		}
		return pm;
	}

	/**
	 * Composes a map of parameters into a string of the form <code>"key1=value1separatorkey2=value2 ..."</code>.
	 * Parameters whose value contains the separator are skipped.
	 * @param parameters a parameter map
	 * @param separator separator between the key value pairs
	 * @return a parameter string, never <code>null</code>
	 */
	public static String composeParameterString(final Parameters parameters, String separator)
	{
		StringBuilder paramString = new StringBuilder(COMPOSED_PARAMETER_STRING_ESTIMATED_LENGTH);
		for (Map.Entry<String, String> param : parameters)
		{
			String paramKey = param.getKey();
			String paramValue = param.getValue();
			
			if (paramValue != null)
			{
				// A value containing the separator would not parse back as a single pair, so it is
				// logged and left out.
				if (paramValue.contains(separator))
				{
					logger.error("Illegal parameter value '{}'", paramValue);
					continue;
				}
			}

			if (paramString.length() != 0)
				paramString.append(separator);
			
			paramString.append (paramKey) ;
			if (paramValue != null)
			{
				paramString.append (KEY_VALUE_SEPARATOR) ;
				paramString.append (paramValue);
			}
		}
		
		return paramString.toString();
	}

	/**
	 * Composes a map of parameters into a string of the form <code>"key1=value1 key2=value2 ..."</code>.
	 * The method assumes that the default separator is a space. 
	 * @param parameters a parameter map
	 * @return a parameter string, never <code>null</code>
	 */
	public static String composeParameterString(final Parameters parameters) {
		return composeParameterString(parameters, DEFAULT_PARAMETER_MAP_SEPARATOR);
	}
	/**
	 *  Append a new string value to a string array.
	 *
	 */
	public static String[] appendStringValue(String[] shapes, String shape)
	{
		// A null array is treated as empty; the input array is never modified.
		if (shapes == null) 
			return new String[]{ shape };
		
		String newShapes[] = new String[shapes.length+1];
		System.arraycopy(shapes, 0, newShapes, 0, shapes.length);
		newShapes[shapes.length] = shape;
		return newShapes;
	}
	
	/**
	 *  Returns whether a string is present inside a string array
	 *
	 */
	public static boolean containsStringValue(String lookFor, String[] lookIn)
	{
		if (lookIn == null) 
			return false;
		
		for (String shape:lookIn)
		{
			// Throws NullPointerException if lookIn contains a null element.
			if (shape.equals(lookFor))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the given source string without any
	 * of the given characters. 
	 */
	public static String deleteChars(String source, String remove)
	{
		// Every character in remove is deleted on its own, not remove as a substring:
		// deleteChars("a-b_c", "-_") gives "abc".
		StringTokenizer st = new StringTokenizer(source, remove);
		StringBuilder cleanedString = new StringBuilder(CLEANED_STRING_ESTIMATED_LENGTH);
		while (st.hasMoreTokens())
		{
			cleanedString.append(st.nextToken());
		}
		return cleanedString.toString();
	}
	
	/**
	 * Generate a new name for a string by adding or incrementing a number in braces.
	 * @param strToIncrement string to be incremented.
	 * @param items a set of items which is used to make sure that each item is unique.
	 * @return the incremented string, or <code>strToIncrement</code> if it or <code>items</code> is null or empty
	 */
	public static String incrementString(String strToIncrement, Set<String> items)
	{
		if (strToIncrement == null || items == null || items.isEmpty())
			return strToIncrement;

		StringBuilder incrementedString = new StringBuilder(strToIncrement);

		// A name already ending in ')' that is taken gets " (2)" appended first, so the loop
		// counts in the new suffix instead of the existing one. "x (5)" becomes "x (5) (2)".
		if (incrementedString.charAt(incrementedString.length() - 1) == ')'
				&& items.contains(strToIncrement))
		{
			incrementedString.append(STRING_INCREMENT_BASE_SUFFIX);
		}

		// Repeats until the name is unused; items is never changed. "doc" taken gives "doc (2)",
		// and if that is taken too, "doc (3)".
		while (items.contains(incrementedString.toString()))
		{
			// check whether there is a open parentheses with a number within and a close parentheses in the end,
			// increment the number if there is a number
			if (incrementedString.charAt(incrementedString.length() - 1) == ')')
			{
				int openBrace = incrementedString.lastIndexOf("(");
				int digit = -1;
				try
				{
					// Text between the last '(' and the final ')' that is not an integer leaves
					// digit at -1, and " (2)" is appended instead.
					digit = Integer.parseInt(incrementedString.substring(openBrace + 1, incrementedString.length() - 1));
				}
				catch (NumberFormatException e)
				{
					// do nothing here, an exception in case we can't parse a number is okay in this case
				}
				if (digit != -1)
				{
					incrementedString.delete(openBrace + 1, incrementedString.length());
					incrementedString.append(digit + 1);
					incrementedString.append(')');
				}
				// else there is no number in the parentheses and we append a "(2)"
				else
					incrementedString.append(STRING_INCREMENT_BASE_SUFFIX);
			}
			// we append a "(2)"
			else
				incrementedString.append(STRING_INCREMENT_BASE_SUFFIX);
		}

		return incrementedString.toString();
	}

	/**
	 * Split a string using a separator, ignores empty entries
	 * @param str to be split
	 * @param separator used to split
	 * @return a list of the string fractions between separators
	 */
	public static List<String> split(String str, String separator)
	{
		return split(str, separator, false);
	}

	/**
	 * Split a string using a separator, param indicates whether
	 * to include empty entries
	 * @param str to be split
	 * @param separator used to split
	 * @param includeEmptyEntries indicates whether to include or drop empty entries
	 * @return a list of the string fractions between separators
	 */
	public static List<String> split(String str, String separator,
			boolean includeEmptyEntries)
	{
		// An empty separator would never advance indexOf and would loop forever; only null is
		// rejected here.
		if (separator == null)
			throw new IllegalArgumentException("separator cannot be null");

		List<String> list = new ArrayList<String>();

		if (str == null || str.length() == 0)
			return list;

		int sPos = 0;
		// Matches the whole separator string, not single characters. split("a,,b", ",") gives [a,
		// b], or [a, "", b] with includeEmptyEntries.
		for (int ePos = 0; -1 != (ePos = str.indexOf(separator, ePos));)
		{
			String tmp = str.substring(sPos, ePos);
			if (tmp.length() > 0 || includeEmptyEntries)
				list.add(tmp);
			ePos += separator.length();
			sPos = ePos;
		}

		// A trailing separator adds a final empty entry only when empty entries are requested:
		// "a," gives [a, ""].
		if (sPos != str.length())
		{
			String tmp = str.substring(sPos, str.length());
			if (tmp.length() > 0 || includeEmptyEntries)
				list.add(tmp);
		}
		else if (includeEmptyEntries)
			list.add("");

		return list;
	}

	private static final java.util.regex.Pattern nonWhiteSpaceCharacter = java.util.regex.Pattern.compile("\\S+");

	/**
	 * @param string
	 *            a string holder.
	 * @return <code>true</code> if the <code>string</code> contains any character which is not a whitespace, and
	 *         <code>false</code> otherwise.
	 */
	public static boolean containsNoneWhiteSpaceCharacter (String string)
	{
		// Throws NullPointerException for a null string.
		final Matcher matcher = nonWhiteSpaceCharacter.matcher(string);
		if (matcher.find())
			return true;
		else
			return false;
	}

	/**
	 * @param sentences
	 *            an array of string holder.
	 * @return <code>true</code> if any one of the <code>sentences</code> contains a character which is not a whitespace,
	 *         and <code>false</code> otherwise.
	 */
	public static boolean containsNoneWhiteSpaceCharacter (String[] sentences)
	{
		for (String string : sentences)
		{
			if (StringTools.containsNoneWhiteSpaceCharacter(string))
				return true;
		}

		return false;
	}

	public static String[] splitToLines(String string)
	{
		return Pattern.NEWLINE.split(string);
	}

	/**
	 * Use this method to find the first position of an sequence of whitespace characters
	 * ending before the given position.
	 * Returns -1 if the string is null.
	 */
	public static int getWhiteSpaceSequenceStartPosition(String string, int whiteSpaceSequenceEndPosition)
	{
		// Walks left from the character just before the given position. The result is the index of
		// the first whitespace in the run, or the position itself if there is none: ("ab  c", 4)
		// gives 2.
		int whiteSpaceSequenceStartPosition = whiteSpaceSequenceEndPosition - 1;
		if (string != null)
		{
			while (whiteSpaceSequenceStartPosition >= 0)
			{
				if (!Character.isWhitespace(string.charAt(whiteSpaceSequenceStartPosition)))
					break;
				whiteSpaceSequenceStartPosition--;
			}
			return whiteSpaceSequenceStartPosition + 1;
		}
		else
		{
			logger.warn("String which is analyzed for whitespace sequence is null");
			return -1;
		}
	}

	/**
	 * Composes the items of a list to a string using the given separator 
	 * @param items to be joined
	 * @param separator used for concatination
	 * @return a string with all members seperated using the separator
	 * @deprecated Java 8 has a new static method in String doing exactly that: public static String join(CharSequence delimiter, Iterable<? extends CharSequence> elements)
	 */
	@Deprecated
	public static String composeList(List<String> items, String separator)
	{
		StringBuilder sb = new StringBuilder(COMPOSED_LIST_STRING_ESTIMATED_LENGTH);
		for (int i = 0; i < items.size(); i++)
		{
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(items.get(i));
		}
		return sb.toString();
	}
}
