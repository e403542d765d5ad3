package com.renvorio.pacs.inputhandler;

/**
 * This is the binding of a shortcut to a command.
 * Shortcut might be user defined or come with defaults, but still can
 * be modified by the user.
 * A Shortcut also can be component specific or global.
 * 
 *
 */
public interface IShortcut
{

    ICommand getCommand();

    boolean isConfigurable();

    IShortcutBinding getBinding();

    boolean isGlobal();

    boolean isDefault();
	    
    /**
     * Gives back a shortcut with the new binding and scope; the caller uses the return value.
     */
    IShortcut modifyBindingAndScope(IShortcutBinding newBinding, boolean global) throws UnsupportedOperationException;

}
