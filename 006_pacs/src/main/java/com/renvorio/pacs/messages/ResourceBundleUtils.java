package com.renvorio.pacs.messages;

import com.renvorio.pacs.logging.ALogger;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Use these methods for all resource bundle loads to have the same
 * configuration and error handling for all bundles
 * 
 * @see SharedMessages#getBundle(String, Class)
 *
 */
public class ResourceBundleUtils {

    private static final ALogger LOGGER = ALogger.getLogger(ResourceBundleUtils.class);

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
        try {
            // The wrapping class loader turns non-ASCII characters in property files into escapes
            // before the bundle parses them.
            return ResourceBundle.getBundle(name, locale, new UnicodeResourceClassLoader(myClass.getClassLoader()),
                    UnicodeResourceBundleControl.getInstance());
        } catch (Exception e) {
            // Any failure, including a missing bundle, is logged and ends in null, so callers must
            // check for null.
            LOGGER.error("Resource bundle for package '{}' not found", myClass.getPackage(), e);
        }
        return null;
    }

}
