package com.renvorio.pacs.config.provider.internal;

/**
 * That's an exception which tells us we need a lookup sequence
 */
public class MissingLookupSequence extends Exception {

	/**
	 * Checked, so setValue has to turn it into an IllegalArgumentException.
	 */
	MissingLookupSequence( String msg ) {
		super( msg );
	}
}
