package com.renvorio.pacs.messages;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads message bundles from property files only, through the given class loader's
 * <code>getResourceAsStream</code>, so that a {@link UnicodeResourceClassLoader} can prepare the
 * non-ASCII characters of the files before they are parsed.
 */
public class UnicodeResourceBundleControl extends ResourceBundle.Control {

	private static final UnicodeResourceBundleControl INSTANCE = new UnicodeResourceBundleControl();

	private UnicodeResourceBundleControl() {
	}

	public static UnicodeResourceBundleControl getInstance() {
		return INSTANCE;
	}

	@Override
	public List<String> getFormats(String baseName) {
		if (baseName == null) {
			throw new NullPointerException();
		}
		// Only property files are looked up, so class-based bundles are never tried.
		return FORMAT_PROPERTIES;
	}

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IllegalAccessException, InstantiationException, IOException {
		// For example, base name "a.b.msgs" with locale de gives "a/b/msgs_de.properties".
		String resourceName = toResourceName(toBundleName(baseName, locale), "properties"); //$NON-NLS-1$
		InputStream is = loader.getResourceAsStream(resourceName);
		if (is == null) {
			// Null tells ResourceBundle the file is absent, so the next candidate locale is tried.
			return null;
		}
		try {
			return new PropertyResourceBundle(is);
		} finally {
			// Closed even when parsing fails.
			is.close();
		}
	}
}
