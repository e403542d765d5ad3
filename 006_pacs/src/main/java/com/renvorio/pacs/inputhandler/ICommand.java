package com.renvorio.pacs.inputhandler;

import java.util.List;

/**
 * A command is the part of a shortcut mapping that defines the effect
 * when a shortcut is triggered.
 * 
 * A command contains both the actual effect and a label. The label
 * also is used for the representation of the command in menu entries or tooltips.
 * 
 */
public interface ICommand
{
	/**
	 * @return unique ID of the command, this may be used to refer from a menu entry to
	 * 		   the command
	 */
	String getCommandID();
	
	/** 
	 * @return human-readable identification of this command, used in the GUI at various
	 * 		   positions, for example for the corresponding menu item or as tooltip
	 */
	String getLabel();

	/** 
	 * @return additional, human-readable description of this command
	 */
	String getDescription();
	
	/**
	 * @return the ID of the component that provides this command, this is
	 * 		   the return value of {@code IComponentShortcutManager.getProvidingComponentID()}
	 * 		   of the IComponentShortcutManager of this command.
	 */
	String getProvidingComponentID();
	
	
	/**
	 * The shortcuts the command comes with.
	 */
	List<? extends IShortcut> getDefaultShortcuts();
	
	/**
	 * The shortcuts in force now; only IComponentShortcutManager.setEffectiveShortcuts changes
	 * these.
	 */
	List<? extends IShortcut> getEffectiveShortcuts();
	

	/**
	 * Create a new shortcut with the specified binding. This modifies neither
	 * the default nor the effective shortcuts.
	 * Usually, before calling this method, the old shortcut should be removed
	 * from the effective shortcut list by using getEffectiveShortcuts and modifying
	 * this list without changing the bindings of the shortcuts in the list.
	 * 
	 * At some point the IComponentShortcutManager.setEffectiveShortcuts()
	 * method has to be called
	 * 
	 * @param binding binding for the new shortcut
	 * @param global <code>true</code> if this shortcut should be a global shortcut, <code>false</code> otherwise 
	 * @return new shortcut
	 * @throws UnsupportedOperationException if the component does not allow user defined shortcuts, use 
	 *         {@code IComponentShortcutManager.supportsShortcutModification()} to avoid the exception
	 */
	IShortcut createNewShortcut(IShortcutBinding binding, boolean global) throws UnsupportedOperationException;
	
}
