/*
 * Signals that logging in to the share server yielded no session cookie, and carries a localized
 * message for the user.
 */
package com.renvorio.pacs.listtext.lta.base.connect.exception;

import com.renvorio.pacs.listtext.lta.base.Messages;

public class StudyShareAuthenticationException extends StudyShareException {
	
	private static final String DEFAULT_MESSAGE = Messages.getString("StudyShareAuthenticationException.Message");

	public StudyShareAuthenticationException() {
		super(DEFAULT_MESSAGE);
	}

}
