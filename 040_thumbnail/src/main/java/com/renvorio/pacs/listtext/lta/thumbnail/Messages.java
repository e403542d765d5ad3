/*
 * Looks up localized strings for this package through SharedMessages, using one bundle that is
 * loaded once when the class initializes.
 */
package com.renvorio.pacs.listtext.lta.thumbnail;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

public class Messages {

    private Messages() {
    }

    private static ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle(Messages.class);

    public static String getString(String key) {
        return SharedMessages.getString(RESOURCE_BUNDLE, key);
    }

}
