/*
 * Looks up localized strings for this package by key, from a resource bundle that SharedMessages
 * loads once when the class initializes.
 */
package com.renvorio.pacs.impaxee.tce;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

public class Messages {
	private static ResourceBundle RESOURCE_BUNDLE = SharedMessages
			.getBundle(Messages.class);

	private Messages() {
	}

	public static String getString(String key) {
		return SharedMessages.getString(RESOURCE_BUNDLE, key);
	}
}
