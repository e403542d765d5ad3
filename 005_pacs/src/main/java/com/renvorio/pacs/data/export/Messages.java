/*
 * Looks up localized texts for this package in a resource bundle that is resolved once through
 * SharedMessages.
 */
package com.renvorio.pacs.data.export;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

public final class Messages {

	private static final ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle(Messages.class);

	private Messages() {
	}

	public static String getString(String key) {
		return SharedMessages.getString(RESOURCE_BUNDLE, key);
	}
}
