/*
 * Turns resource keys into localized exception text from the PNGExceptionStrings bundle.
 */
package com.sun.medialib.codec.png;

import java.util.ResourceBundle;

class PNGI18N
{
    static String getString(String key) {
	return ResourceBundle.getBundle(
	    "com.sun.medialib.codec.png.PNGExceptionStrings").getString(key);
    }
}
