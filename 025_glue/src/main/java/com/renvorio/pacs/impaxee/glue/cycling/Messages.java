/*
 * Looks up this package's localized strings in one resource bundle loaded once through
 * SharedMessages; it cannot be instantiated.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

public abstract class Messages {

	private static final ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle(Messages.class);

	public static String getString(String key) {
		return SharedMessages.getString(RESOURCE_BUNDLE, key);
	}

	private Messages() {}
}
