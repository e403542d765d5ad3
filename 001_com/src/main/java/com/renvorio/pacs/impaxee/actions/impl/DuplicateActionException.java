/*
 * Unchecked exception reporting that an action ID is used twice, with the message built from that
 * ID each time it is asked for.
 */
package com.renvorio.pacs.impaxee.actions.impl;

public class DuplicateActionException extends IllegalStateException {
	
	private String id;
	
	
	public DuplicateActionException(String id) {
		this.id = id;
	}
	
	
	@Override
	public String getMessage() {
		return "ID " + id + " duplicate usage";
	}
}
