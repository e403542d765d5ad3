/*
 * Returns the text stored under a key in the mediaLibExceptionStrings bundle for
 * mediaLibException.
 */
package com.sun.medialib.codec.jiio;

import java.util.ResourceBundle;

public class mediaLibI18N  {
    
    public static String getString(String key) {
	return (ResourceBundle.getBundle
             ("PACKAGE_ROOT.mediaLibExceptionStrings").getString(key));
    }
}
