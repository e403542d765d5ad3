/*
 * Checked exception with a fixed message. Its package-private constructor means only code in this
 * package can raise it.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

public class InvalidSessionLoadAbortion extends Exception {

	private static final long serialVersionUID = 1L;
	private static final String MESSAGE = "Loading session/key object aborted due to missing referenced objects.";
	
	
	InvalidSessionLoadAbortion() {
		super(MESSAGE);
	}
}
