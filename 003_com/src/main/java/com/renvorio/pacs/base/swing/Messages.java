/*
 * Resolves message keys against one resource bundle, loaded once when the class initializes, by
 * handing both lookups to SharedMessages.
 */
package com.renvorio.pacs.base.swing;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

public class Messages
{
  private static ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle ( Messages.class );

  private Messages()
  {
  }

  public static String getString ( String key )
  {
    return SharedMessages.getString (RESOURCE_BUNDLE, key );
  }

  public static String getPossibleTranslatedString ( String key )
  {
      // Uses the same bundle as getString, but through SharedMessages' no-log lookup.
      return SharedMessages.getStringNoLog(RESOURCE_BUNDLE, key);
  }
}
