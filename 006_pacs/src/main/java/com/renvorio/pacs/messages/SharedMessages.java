package com.renvorio.pacs.messages;

import com.renvorio.pacs.logging.ALogger;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class to get messages from resources
 *
 */
public class SharedMessages {
	
	private static final ALogger LOGGER = ALogger.getLogger(SharedMessages.class);

	public static final char MISSING_MESSAGE_MARKER = '!'; 

	private static final String SHARED_MESSAGES_BUNDLE_NAME  = "shared.messages";
	private static final String DEFAULT_BUNDLE_NAME  = "messages";
	/**
	 * May be null if the shared bundle fails to load; the private getString then throws
	 * NullPointerException, which its catch does not cover.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle(SHARED_MESSAGES_BUNDLE_NAME, Locale.getDefault(), SharedMessages.class);

    /**
     * This method loads a <code>ResourceBundle</code> for the given package name.
     * 
     * @param name
     *            is the designation of the package.
     * @param locale
     *            is the <code>Locale</code> for the language.
     * @return the <code>ResourceBundle</code> or <code>null</code> on error.
     */
	public static ResourceBundle getBundle(String name, Locale locale, Class<?> myClass) {
		return ResourceBundleUtils.getBundle(name, locale, myClass);
	}

    /**
     * This method loads a <code>ResourceBundle</code> for the given package name with the default
     * <code>Locale</code> of the application.
     * 
     * @param name
     *            is the designation of the package.
     * @return the <code>ResourceBundle</code> or <code>null</code> on error.
     */
	public static ResourceBundle getBundle(String name, Class<?> myClass) {
		return getBundle(name, Locale.getDefault(), myClass);
	}

    /**
     * This method loads a <code>ResourceBundle</code> for standard package name <code>DEFAULT_BUNDLE_NAME</code> with the default
     * <code>Locale</code> of the application.
     * 
     * @see #getBundle(String, Locale, Class)
     * @return the <code>ResourceBundle</code> or <code>null</code> on error.
     */
	public static ResourceBundle getBundle(Class<?> myClass) {
		return getBundle(DEFAULT_BUNDLE_NAME, Locale.getDefault(), myClass);
	}
	
	
	private static String getString(String key) {
		try {
			return SharedMessages.RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
	/**
	 * This method returns the String for key in bundle. 
	 * If no string could be found in bundle the internal resource bundle <code>SHARED_MESSAGES_BUNDLE_NAME</code>
	 * is used.
	 * If no key is found in the shared messages we return "!key!" for missing string and write a
	 * warning in log.
	 * 
	 * @return The string to the key.
	 * @see #MISSING_MESSAGE_MARKER
	 */
	public static String getString(ResourceBundle bundle, String key) {
		String localizedString = null;
		if (bundle != null) {
			try {
				// A key found in the given bundle always wins; the shared bundle is only the
				// fallback.
				localizedString = bundle.getString(key);
				return localizedString;
			} catch (MissingResourceException e) {
				// Do nothing.
			}
		}
		// Try to get from shared messages.
		localizedString = getString(key);
		if (localizedString == null) {
			LOGGER.warn("Missing key '{}'", key);
			// Missing in both bundles gives e.g. "!title!" for key "title", so a missing text
			// stays visible without throwing.
			return MISSING_MESSAGE_MARKER + key + MISSING_MESSAGE_MARKER;
		}
		return localizedString;
	}
	
	/**
	 * @return The formatted string for key in resource bundle.
	 * @see #getString(ResourceBundle, String)
	 */
	public static String getString(ResourceBundle bundle, String key, Object ... parameters) {
		String message = getString(bundle, key);
		// A missing key still goes through MessageFormat; the "!key!" text then usually comes back
		// unchanged.
		message = MessageFormat.format(message, parameters);
		return message;
	}
	
	/**
	 * @return String in resource bundle or shared resource bundle, or the key itself if no resource was found.
	 */
	public static String getStringNoLog(ResourceBundle bundle, String key) {
		return getStringNoLog(bundle, key, key);
	}
	
	/**
	 * @return String in resource bundle or defaultValue if no resource was found.
	 */
	public static String getStringNoLog(ResourceBundle bundle, String key, String defaultValue) {
		// A null bundle returns defaultValue at once and skips the shared bundle, unlike
		// getString(ResourceBundle, String).
		if (bundle == null) {
			return defaultValue;
		}
		String ret;
		try {
			ret= bundle.getString(key);
		} catch (MissingResourceException e) {
			ret= getString(key);
			if (ret == null) {
				return defaultValue;
			}
		}
		return ret;
	}
}
