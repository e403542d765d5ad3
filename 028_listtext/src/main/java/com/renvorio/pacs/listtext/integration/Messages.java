package com.renvorio.pacs.listtext.integration;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

public class Messages {

    /**
     * Loaded once when the class initializes; every lookup goes through this single shared bundle.
     */
    private static ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle(Messages.class);

    private Messages() {
    }

    /**
     * Returns the localized string for the given key in the ResourceBundle.
     *
     * @param key the message code
     * @return localized string for the key
     */
    public static String getString(String key) {
        return SharedMessages.getString(RESOURCE_BUNDLE, key);
    }
}
