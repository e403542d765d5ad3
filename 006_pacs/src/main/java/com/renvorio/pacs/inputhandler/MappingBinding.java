/*
 * Binding that pairs optional modifier channels with several alternative trigger channels.
 * Equality and hashing use the sorted copy of the modifiers kept by Binding, so modifier order is
 * ignored, but trigger order counts. The label and the hash are computed on first use and cached
 * in the inherited fields.
 */
package com.renvorio.pacs.inputhandler;

import java.util.Objects;

/**
 * This class represents the 'assignment', defined as a combination of 0 to n
 * modifier channels with n action trigger channels, each of them triggering
 * the same command.
 * 
 */
public class MappingBinding extends Binding implements IMappingBinding
{

    private static final long serialVersionUID = 6552957264063600055L;
    final IInputChannel[] multipleActionTriggers;

    public MappingBinding(final IInputChannel[] modifiers, IInputChannel[] multipleActionTriggers)
    {
	super(modifiers);
	this.multipleActionTriggers = multipleActionTriggers;
    }

    @Override
    public IInputChannel[] getMultipleActionTriggers()
    {
	return this.multipleActionTriggers;
    }


    /**
     * @return a human-readable label for this binding, consisting of the labels
     *         of the modifier input channels and the trigger channels, for
     *         example "Shift+(ESC/F1)"
     */
    @Override
    public String getLabel()
    {
	if (label != null)
	    return label;

	// EMPTY_MAPPING_BINDING has null modifiers and null triggers. deepEquals treats null and an
	// empty array as different, so only a null/null binding gets the empty label.
	if (this.equals(Binding.EMPTY_MAPPING_BINDING))
	{
	    label = "";
	    return label;
	}
	// Modifier Shift with triggers ESC and F1 gives "Shift+(ESC/F1)"; with null triggers the label
	// ends in '+'.
	final StringBuilder labelBuilder = new StringBuilder();
	if (modifiers != null)
	    for (int i = 0; i < modifiers.length; ++i)
	    {
		final String channelLabel = modifiers[i].getLabel();
		labelBuilder.append(channelLabel).append('+');
	    }
	if (multipleActionTriggers != null)
	{
	    labelBuilder.append(BindingUtils.ACTION_DEVCHANNELS_START_DELIMITER);
	    for (int i = 0; i < multipleActionTriggers.length; ++i)
	    {
		final String channelLabel = multipleActionTriggers[i].getLabel();
		labelBuilder.append(channelLabel);
		if (i < multipleActionTriggers.length - 1)
		    labelBuilder.append(BindingUtils.ACTION_DEVCHANNELS_DELIMITER);
	    }
	    labelBuilder.append(BindingUtils.ACTION_DEVCHANNELS_END_DELIMITER);
	}

	label = labelBuilder.toString();

	return label;
    }

    /*
     * multipleActionTriggers and sortedModifiers are compared deep
     */
    @Override
    public boolean equals(final Object obj)
    {
	if (this == obj)
	    return true;

	if (obj == null || !(obj instanceof MappingBinding))
	    return false;

	final MappingBinding oBinding = (MappingBinding) obj;

	// Because the modifiers are sorted, Shift+Ctrl equals Ctrl+Shift.
	if (!Objects.deepEquals(sortedModifiers, oBinding.getSortedModifiers()))
	    return false;
	// Trigger order counts here: (ESC/F1) and (F1/ESC) are not equal.
	if (!Objects.deepEquals(multipleActionTriggers, oBinding.getMultipleActionTriggers()))
	    return false;

	return true;
    }

    /**
     * Computed once from the action triggers and sorted modifiers, then cached
     */
    @Override
    public int hashCode()
    {
	int h = hash;
	// -1 marks "not computed", so a binding whose hash happens to equal -1 is recomputed on every
	// call.
	if (h == -1)
	{
	    // Folds in the triggers first, then the sorted modifiers, each as 31*h + hash, which
	    // matches the fields equals compares.
	    h = 0;
	    if (this.multipleActionTriggers != null)
		for (final IInputChannel currentActionTrigger : this.multipleActionTriggers)
		    h = 31 * h + currentActionTrigger.hashCode();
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
	// Modifiers are written in their given order, not sorted, so two equal bindings can serialize
	// differently. An example is "Keyboard:Key_SHIFT+(Keyboard:Key_ESC/Keyboard:Key_F1)", which
	// BindingUtils.parseActionChannelsFromSerializedBinding splits back into the two trigger IDs.
	if (modifiers != null)
	    for (final IInputChannel modifier : modifiers)
	    {
		stringBuilder.append(modifier.getDeviceChannelID());
		stringBuilder.append(BindingUtils.DEVCHANNELS_DELIMITER);
	    }
	if (multipleActionTriggers != null)
	{
	    stringBuilder.append(BindingUtils.ACTION_DEVCHANNELS_START_DELIMITER);
	    for (int i = 0; i < multipleActionTriggers.length; ++i)
	    {
		stringBuilder.append(multipleActionTriggers[i].getDeviceChannelID());
		if (i < multipleActionTriggers.length - 1)
		    stringBuilder.append(BindingUtils.ACTION_DEVCHANNELS_DELIMITER);
	    }
	    stringBuilder.append(BindingUtils.ACTION_DEVCHANNELS_END_DELIMITER);
	}

	return stringBuilder.toString();
    }

    @Override
    public boolean usesChannelOfDevice(final String deviceID)
    {
	// Binding checks the modifiers first; each trigger is then checked here.
	if (super.usesChannelOfDevice(deviceID))
	    return true;

	if (multipleActionTriggers != null)
	    for (final IInputChannel inputChannel : this.multipleActionTriggers)
	    {
		if (inputChannel.getDeviceID().equals(deviceID))
		    return true;
	    }
	return false;
    }
}
