/*
 * Fetches the text for key s from the JPEGExceptionStrings resource bundle, for JPEGException.
 */
package com.sun.medialib.codec.jpeg;

import java.util.ResourceBundle;

class JPEGI18N {
    static String getString(String s) {
	return ResourceBundle.getBundle("com.sun.medialib.codec.jpeg.JPEGExceptionStrings").getString(s);
    }
}
