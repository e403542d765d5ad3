/*
 * Looks up localized strings for this package from a resource bundle that SharedMessages loads
 * once, when the class is initialized.
 */
package com.renvorio.pacs.listtext.lta.print;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

public class Messages {
    private static ResourceBundle RESOURCE_BUNDLE =
            SharedMessages.getBundle(Messages.class);

    private Messages() {
    }

    public static String getString(String key) {
        return SharedMessages.getString(RESOURCE_BUNDLE, key);
    }
}
