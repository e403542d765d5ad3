package com.renvorio.pacs.login;

import com.renvorio.pacs.messages.ResourceBundleUtils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LoginMessages {

	private final ResourceBundle resourceBundle;

	public LoginMessages(Class<?> messageClass) {
		resourceBundle = ResourceBundleUtils.getBundle("messages", Locale.getDefault(), messageClass);
	}

	/**
	 * Creates a new string from the label. The label just have to be defined in
	 * the resource bundle. If it is not possible to create a string, the key
	 * is returned enclosed in markers.
	 * 
	 * @param key
	 *            The label key.
	 * @return The human readable label.
	 */
	public String getString(String key) {
		String ret = null;
		// A missing bundle or key gives the marked key, e.g. "(!)title(/!)", never null.
		if (resourceBundle != null) {
			try {
				ret = resourceBundle.getString(key);
				return ret;
			} catch (MissingResourceException e) {
			}
		}

		return "(!)" + key + "(/!)";
	}
}
