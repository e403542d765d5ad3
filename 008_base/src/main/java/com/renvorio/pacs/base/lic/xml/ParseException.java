/*
 * Checked exception reporting any failure while turning license XML into these objects.
 */
package com.renvorio.pacs.base.lic.xml;

public class ParseException extends Exception {

	public ParseException(String s) {
		super(s);
	}

	/**
	 * Copies the cause's message, so wrapped errors read the same as their cause.
	 */
	public ParseException(Throwable e) {
		super(e.getMessage(), e);
	}

}
