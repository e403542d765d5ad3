/*
 * Gives static access to this package's localized strings, loaded once through SharedMessages.
 */
package com.renvorio.pacs.listtext.setaside;

import com.renvorio.pacs.messages.SharedMessages;

import java.util.ResourceBundle;

@SuppressWarnings({"InstanceVariableMayNotBeInitialized", "InstanceVariableNamingConvention", "StaticVariableMayNotBeInitialized", "ClassWithoutLogger"})
public class Messages
{
    // Loaded once when the class initializes; every getString call looks up keys in this bundle.
    private static ResourceBundle RESOURCE_BUNDLE = SharedMessages.getBundle(Messages.class);

    //Suppress default constructor for noninstantiability
    private Messages()
    {
    }

    // The lookup, including what happens for a missing key, is left to SharedMessages.getString.
    public static String getString(String key)
    {
        return SharedMessages.getString(RESOURCE_BUNDLE, key);
    }
}
