/*
 * Returns the text for a key from the codecLibExceptionStrings bundle; Util uses it for its
 * library-load error messages.
 */
package com.sun.medialib.codec.jiio;

import java.util.ResourceBundle;

public class codecLibI18N  {

  public static String getString(String key) {
    return(ResourceBundle.getBundle
             ("com.sun.medialib.codec.jiio.codecLibExceptionStrings").getString(key));
  }

}
