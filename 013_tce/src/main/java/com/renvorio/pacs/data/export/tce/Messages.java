/*
 * Looks up localized strings by key in a resource bundle that SharedMessages supplies once for
 * this class.
 */
package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

public class Messages
{

    private static ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle(Messages.class);

    /** No need to instantiate */
    private Messages() {
    }
    
    public static String getString(String key) {
        return SharedMessages.getString(RESOURCE_BUNDLE, key);
    }
}
