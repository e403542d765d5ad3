package com.renvorio.pacs.base.util;

import java.text.ParseException;

/**
 * Thrown when parsing a dicom data type fails
 */
public class DicomParseException extends ParseException {

	/**
	 * the original value that failed to parse
	 */
	private String origValue;

	public DicomParseException(String message, String origValue) {
		// The error offset is always 0; the failing text is kept separately in origValue.
		super(message, 0);
		this.origValue = origValue;
	}

	/**
	 * @return the original input value that resulted in this exception
	 */
	public String getOriginalText() {
		return origValue;
	}
}
