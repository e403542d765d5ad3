package com.renvorio.pacs.memcache;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

/**
 * Accessor for the messages of this plugin.
 */
public class Messages extends SharedMessages
{

	/**
	 * Loaded once when the class is initialized.
	 */
	private static ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle(Messages.class);

	/**
	 * Private constructor. Only the static accessor is used.
	 */
	private Messages()
	{
		// NOOP
	}


	/**
	 * Retrieves the externalized string with the specified key.
	 *
	 * @param key
	 *            bundle key
	 * @return externalized string
	 */
	public static String getString(String key)
	{
		return getString(RESOURCE_BUNDLE, key);
	}
}
