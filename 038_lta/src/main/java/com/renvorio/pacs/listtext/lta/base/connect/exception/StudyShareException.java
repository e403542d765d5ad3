/*
 * Checked exception carrying a failure message; the other study share exceptions extend it.
 */
package com.renvorio.pacs.listtext.lta.base.connect.exception;

public class StudyShareException extends Exception {
	
	public StudyShareException(String message) {
		super(message);
	}

}
