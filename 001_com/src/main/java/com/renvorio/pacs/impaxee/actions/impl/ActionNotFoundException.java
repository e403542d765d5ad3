/*
 * Unchecked exception for a missing action ID, with an optional scope; the message is built on
 * each call, for example "Action not found:X:CurrentImage", and ends in a bare colon when there is
 * no scope.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.PDataScope;

public class ActionNotFoundException extends IllegalArgumentException {

	private String id;
	private PDataScope scope;

	public ActionNotFoundException(String id) {
		this.id = id;
	}

	public ActionNotFoundException(String id, PDataScope scope) {
		this.id = id;
		this.scope = scope;
	}

	@Override
	public String getLocalizedMessage() {
		return getMessage();
	}

	@Override
	public String getMessage() {
		return "Action not found:" + id + ":" + (scope == null ? "" : scope.name());
	}
}
