/*
 * Looks up localized DICOM tag names in the "dicomdic" bundle, loaded once for the JVM default
 * locale.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocaleDicomTagDictionaryAccess
{

	private static final String BUNDLE_NAME = "dicomdic"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle(BUNDLE_NAME, Locale.getDefault(),
			LocaleDicomTagDictionaryAccess.class);

	/**
	 * An unknown key throws MissingResourceException, which the callers shown catch.
	 */
	public static String getLocaleDicomName(String key) throws MissingResourceException
	{
		return RESOURCE_BUNDLE.getString(key);
	}
}
