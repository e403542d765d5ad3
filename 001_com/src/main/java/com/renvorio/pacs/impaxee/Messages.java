package com.renvorio.pacs.impaxee;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

public abstract class Messages {
	

	/**
	 * Loaded once per class; every lookup in this package goes through this bundle.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle(Messages.class);

	/**
	 * Returns the translated value for the key.
	 */
	public static String getString(String key) {
		return SharedMessages.getString(RESOURCE_BUNDLE, key);
	}
	
	/**
	 * Returns the translated value for the key, or the default value if there is none.
	 */
	public static String getPossibleTranslatedString(String key, String defaultValue) {
		// Unlike getString, a missing key returns the default and is not logged.
		return SharedMessages.getStringNoLog(RESOURCE_BUNDLE, key, defaultValue);
	}

	private Messages() {
	}

}
