package com.sun.medialib.codec.g3fax;

import java.util.ResourceBundle;

class G3FAXI18N {

  // Find the G3FAXExceptionStrings which has all the resources
  static String getString(String key) {
      // The bundle is loaded on every call; a missing bundle or key throws
      // MissingResourceException.
      ResourceBundle rb = ResourceBundle.getBundle("com.sun.medialib.codec.G3FAX.G3FAXExceptionStrings");
      return rb.getString(key);
  }
}
