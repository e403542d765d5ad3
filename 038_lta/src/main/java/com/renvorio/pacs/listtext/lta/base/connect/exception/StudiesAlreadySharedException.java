/*
 * Signals that the share server reports the studies as already shared.
 */
package com.renvorio.pacs.listtext.lta.base.connect.exception;

import com.renvorio.pacs.listtext.lta.base.Messages;

public class StudiesAlreadySharedException extends StudyShareException {
	
	/**
	 * Matched exactly against the server's error text; the user sees the localized message
	 * instead.
	 */
	public static final String ERROR_MESSAGE = "External Access already created!";

	public StudiesAlreadySharedException() {
		super(Messages.getString("StudiesAlreadySharedException.Message"));
	}
	
}
