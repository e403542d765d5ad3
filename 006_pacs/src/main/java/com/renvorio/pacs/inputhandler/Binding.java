package com.renvorio.pacs.inputhandler;

import java.util.Arrays;

/**
 * This is the abstract base class for bindings (for puposes of setting up keys
 * or actions)
 * 
 */
public abstract class Binding implements IBinding
{

    private static final long serialVersionUID = 551815683362158010L;

    public static final ShortcutBinding EMPTY_SHORTCUT_BINDING = new ShortcutBinding(null, (IInputChannel) null);
    public static final MappingBinding EMPTY_MAPPING_BINDING = new MappingBinding(null, (IInputChannel[]) null);

    /**
     * May be null when a binding has no modifiers; both EMPTY constants are built that way.
     */
    final IInputChannel[] modifiers; // the modifiers in the order they were given
    /**
     * Equality and hashing use this copy, so Ctrl+Shift+X and Shift+Ctrl+X count as one binding
     * while serialize() keeps the order they were given in.
     */
    final IInputChannel[] sortedModifiers; // the modifiers, but sorted (see Arrays.sort) for maximum bindings equality detection
    /**
     * -1 means "not yet computed"; a hash that really is -1 is recomputed each time but stays
     * correct.
     */
    int hash = -1; // used for caching the binding's hash
    String label = null; // used for caching the binding's label

    public Binding(final IInputChannel[] modifiers)
    {
	super();
	this.modifiers = modifiers;
	if (this.modifiers != null)
	{
	    this.sortedModifiers = Binding.sortInputChannels(this.modifiers);
	}
	else
	{
	    this.sortedModifiers = null;
	}
    }

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();

    @Override
    public IInputChannel[] getModifiers()
    {
	return modifiers;
    }

    public IInputChannel[] getSortedModifiers()
    {
	return sortedModifiers;
    }

    @Override
    public boolean usesChannelOfDevice(final String deviceID)
    {
	if (modifiers != null)
	    for (final IInputChannel inputChannel : modifiers)
		if (inputChannel.getDeviceID().equals(deviceID))
		    return true;
	return false;
    }

    @Override
    public String toString()
    {
	return serialize();
    }

    private static IInputChannel[] sortInputChannels(final IInputChannel[] modifiers)
    {
	// Sorts a clone so the caller's array and its given order stay untouched.
	final IInputChannel[] sortedModifiers = modifiers.clone();
	Arrays.sort(sortedModifiers, 0, modifiers.length);
	return sortedModifiers;
    }

}
