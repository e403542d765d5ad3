/*
 * Looks up a message by key in the package's exception-strings resource bundle, fetching the
 * bundle on each call.
 */
package com.sun.medialib.codec.jp2k;

import java.util.ResourceBundle;

class JP2KI18N {
    
    static String getString(String key) {
        ResourceBundle rb;
        rb = ResourceBundle.getBundle("com.sun.medialib.codec.jp2k.JP2KExceptionStrings");
        return rb.getString(key);
    }
    
}
