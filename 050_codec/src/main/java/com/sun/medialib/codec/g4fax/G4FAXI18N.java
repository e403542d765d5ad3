package com.sun.medialib.codec.g4fax;

import java.util.ResourceBundle;

class G4FAXI18N {

  // Find the G4FAXExceptionStrings which has all the resources
  static String getString(String key) {
      // The bundle is looked up each call, and an absent bundle or key throws
      // MissingResourceException.
      ResourceBundle rb = ResourceBundle.getBundle("com.sun.medialib.codec.G4FAX.G4FAXExceptionStrings");
      return rb.getString(key);
  }
}
