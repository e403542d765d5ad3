/*
 * Loads the bundle that SharedMessages gives for this class once, when the class is initialised,
 * and looks up keys in it through SharedMessages.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

/**
 * Eases access of localized strings
 */
public class Messages {

    private static ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle(Messages.class);

    private Messages() {
    }

    public static String getString(String key) {
        return SharedMessages.getString(RESOURCE_BUNDLE, key);
    }
}
