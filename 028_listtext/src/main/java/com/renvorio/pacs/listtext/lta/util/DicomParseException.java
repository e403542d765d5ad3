/*
 * Parse error that keeps the raw text that failed to parse for callers; its error offset is always
 * 0.
 */
package com.renvorio.pacs.listtext.lta.util;

import java.text.ParseException;

public class DicomParseException extends ParseException {
	
	private static final long serialVersionUID = 2527156480857271292L;
	private String origText;
	
	public DicomParseException(String message, String origText) {
		super(message, 0);
		this.origText = origText;
	}
	
	public String getOriginalText() {
		return origText;
	}
	
}
