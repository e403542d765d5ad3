/*
 * Looks up localized strings for this package through the shared message helper, using one
 * resource bundle loaded once for the class.
 */
package com.renvorio.pacs.impaxee.cdviewer;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

public class Messages
{

	private static ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle( Messages.class );


	private Messages() {
	}

	public static String getString( String key ) {
		return SharedMessages.getString( RESOURCE_BUNDLE, key );
	}

}// class
