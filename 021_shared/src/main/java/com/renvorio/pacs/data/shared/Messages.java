/*
 * Looks up localized strings for this package through a resource bundle obtained once, at class
 * initialization.
 */
package com.renvorio.pacs.data.shared;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

public class Messages {
	private static ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle(Messages.class);

	public static String getString(String key) {
		return SharedMessages.getString(RESOURCE_BUNDLE,key);
	}

	private Messages() {
	}
}
