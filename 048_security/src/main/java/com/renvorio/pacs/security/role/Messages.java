package com.renvorio.pacs.security.role;

import com.renvorio.pacs.messages.ResourceBundleUtils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	/**
	 * Loaded once when the class initialises, for the default locale at that moment.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundleUtils.getBundle("messages", Locale.getDefault(), Messages.class);

	private Messages() {
	}

	/**
	 * Never throws for a missing key: the key itself is returned, so an untranslated text shows
	 * its key in the UI.
	 */
	public static String getString(String key) {
		String ret = null;
		try {
			ret = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			ret = key;
		}

		return ret;
	}
}
