package com.renvorio.pacs.inputhandler;

import java.util.List;
import java.util.Map;

/**
 * Components or plugins supporting dynamically assigned keycodes, buttons and commands
 * to a command/functionality. 
 *
 */
public interface IComponentShortcutManager
{

    /**
     * Retrieves the identification of the component that provides the
     * shortcut-able commands.
     *
     * @return the identification of the component that provides the
     *         shortcut-able commands
     */
    String getProvidingComponentID();

    /**
     * Returns if the Shortcutmanager allows the configuration of user defined Shortcuts
     * for the Commands it provides.
     * @return true if the Manager allows the configuration of user defined shortcuts,
     *         false otherwise
     */
    boolean supportsShortcutModification();

    /**
     * @return a list of all commands from the providing component to which shortcuts
     *         may be assigned
     */
    List<ICommand> getAvailableCommands();

    /**
     * Replaces the effective shortcuts for the commands in the map.
     * The effective shortcuts must be completely replaced by the effective shorctuts in the parameter
     *
     * @param effectiveShortcuts the new effective shortcuts per command
     * @throws UnsupportedOperationException if the component does not allow user defined shortcuts, use 
     *         {@code supportsShortcutModification()} to avoid the exception
     */
    void setEffectiveShortcuts(Map<ICommand, List<IShortcut>> effectiveShortcuts) throws UnsupportedOperationException;
}
