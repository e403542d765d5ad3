package com.renvorio.pacs.config.provider.internal;

/**
 * A small splitting of strings after a charater.
 */
public class StringSplit {

	/**
	 * dont construct me
	 */
	private StringSplit() {
	}

	/**
	 * @see String#split(String) - There are some 
	 * differences in behaviour than the String.split, 
	 * to optimize the method call.
	 * The trailing delimiters are always removed.
	 * @param text
	 *          the text to split
	 * @param delimiter
	 *          the delimiter to split on
	 * @return
	 *          the split string
	 */
	public static String[] split(String text, char delimiter) {
		// trim trailing characters
		int length = text.length();
		// Trailing delimiters are cut, but leading and inner empty parts are kept: "a..b." gives
		// "a", "", "b".
		while (length > 0 && text.charAt(length-1) == delimiter) {
		   length--;
		}
		
		// Parts are one more than the delimiters in the trimmed text; an empty text gives one
		// empty part.
		int resultCount = 1;
		for (int i = 0; i < length; i++) {
		   if (text.charAt(i) == delimiter) {
		      resultCount++; 
		   }
		}
		String[] result = new String[resultCount];
		int start = 0;
		int end = text.indexOf(delimiter);
		for (int i = 0; i < resultCount-1; i++) {
   		   result[i] = text.substring(start, end);
   		   start = end + 1;
   		   end = text.indexOf(delimiter, start);
		}
		// The last part ends at the trimmed length, which leaves out the trailing delimiters.
		result[resultCount-1] = text.substring(start, length);
		return result;
	}
	
}
