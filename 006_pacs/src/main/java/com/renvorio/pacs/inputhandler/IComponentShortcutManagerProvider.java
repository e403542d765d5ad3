package com.renvorio.pacs.inputhandler;

/**
 * Allows components to register their {@link IComponentShortcutManager} objects,
 * making the components shortcuts manageable from the GUI.
 * This is the interface of the extension point
 * com.renvorio.pacs.core.shared.ComponentShortcutManagerProvider 
 */
public interface IComponentShortcutManagerProvider
{
    /**
     * Must match the extension point ID in the plugin manifest; the Eclipse factory looks up
     * providers by this ID.
     */
    String EXTENSION_POINT="com.renvorio.pacs.core.shared.ComponentShortcutManagerProvider";
    
    /**
     * @return the IComponentShortcutManager that is delivered by this provider
     */
    IComponentShortcutManager getShortcutManager();
}
