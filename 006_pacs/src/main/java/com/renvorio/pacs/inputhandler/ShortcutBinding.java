/*
 * Binding of optional modifier channels to a single trigger channel. Equality and hashing use the
 * sorted modifiers plus the trigger, so modifier order is ignored. The label and the hash are
 * cached in the inherited fields after they are first computed. serialize produces the '+'-joined
 * form that the BindingUtils parsers read.
 */
package com.renvorio.pacs.inputhandler;

import java.util.Objects;

public class ShortcutBinding extends Binding implements IShortcutBinding
{
    private static final long serialVersionUID = 7259343443556410704L;

    final IInputChannel actionTrigger;

    public ShortcutBinding(final IInputChannel[] modifiers, IInputChannel actionTrigger)
    {
	super(modifiers);
	this.actionTrigger = actionTrigger;
    }

    @Override
    public IInputChannel getActionTrigger()
    {
	return this.actionTrigger;
    }

    /**
     * @return a human-readable label for this binding, consisting of the labels of the
     *         modifier input channels and the trigger channel, for example "Shift+ESC"
     */
    @Override
    public String getLabel()
    {
	if (label != null)
	    return label;

	// Only a binding with null modifiers and a null trigger equals EMPTY_SHORTCUT_BINDING and gets
	// the empty label.
	if (this.equals(Binding.EMPTY_SHORTCUT_BINDING))
	{
	    label = "";
	    return label;
	}
	final StringBuilder labelBuilder = new StringBuilder();
	if (modifiers != null)
	    for (int i = 0; i < modifiers.length; ++i)
	    {
		final String channelLabel = modifiers[i].getLabel();
		labelBuilder.append(channelLabel).append('+');
	    }
	// Modifiers Shift and Ctrl with trigger ESC give "Shift+Ctrl+ESC"; a null trigger leaves a
	// trailing '+'.
	if (actionTrigger != null)
	    labelBuilder.append(actionTrigger.getLabel()); // no trailing DEVCHANNELS_DELIMITER
	label = labelBuilder.toString();

	return label;
    }

    /*
     * modifiers are compared deep
     */
    @Override
    public boolean equals(final Object obj)
    {
	if (this == obj)
	    return true;

	if (obj == null || !(obj instanceof ShortcutBinding))
	    return false;

	final ShortcutBinding oBinding = (ShortcutBinding) obj;

	if (!Objects.deepEquals(sortedModifiers, oBinding.getSortedModifiers()))
	    return false;
	if (!Objects.equals(this.actionTrigger, oBinding.getActionTrigger()))
	    return false;

	return true;
    }

    /**
     * Computed once from the action trigger and sorted modifiers, then cached
     */
    @Override
    public int hashCode()
    {
	int h = hash;
	// -1 means not yet computed. The trigger hash seeds h, then each sorted modifier is folded in
	// as 31*h + hash.
	if (h == -1)
	{
	    h = 0;
	    if (this.actionTrigger != null)
		h = this.actionTrigger.hashCode();
	    if (sortedModifiers != null)
		for (final IInputChannel modifier : sortedModifiers)
		    h = 31 * h + modifier.hashCode();
	    hash = h;
	}
	return h;
    }

    @Override
    public String serialize()
    {
	final StringBuilder stringBuilder = new StringBuilder();
	// The given modifier order is kept, for example "Keyboard:Key_SHIFT+Keyboard:Key_A".
	// BindingUtils.parseActionChannelFromSerializedBinding returns its last '+'-part as the
	// trigger.
	if (modifiers != null)
	    for (final IInputChannel modifier : modifiers)
	    {
		stringBuilder.append(modifier.getDeviceChannelID());
		stringBuilder.append(BindingUtils.DEVCHANNELS_DELIMITER);
	    }
	if (actionTrigger != null)
	    stringBuilder.append(actionTrigger.getDeviceChannelID());

	return stringBuilder.toString();
    }

    @Override
    public boolean usesChannelOfDevice(final String deviceID)
    {
	if (super.usesChannelOfDevice(deviceID))
	    return true;

	// The null check comes first because an empty binding has no trigger.
	if (actionTrigger != null && actionTrigger.getDeviceID().equals(deviceID))
	    return true;

	return false;
    }

}
