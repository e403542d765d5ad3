package com.renvorio.pacs.inputhandler;

public abstract class AbstractInputChannel implements IInputChannel
{
    private static final long serialVersionUID = 2051897847445012588L;
    int hash = 0; // assuming that hashcode of 'this' will never be zero; used for caching

    @Override
    public String getDeviceChannelID()
    {
	return BindingUtils.buildDeviceChannelID(getDeviceID(), getChannelID());
    }

    /**
     * channels are equal when they have the same devID and channelID
     */
    @Override
    public boolean equals(final Object obj)
    {
	if (this == obj)
	    return true;

	// Any IInputChannel implementation can be equal to this one, so equals and hashCode depend
	// only on the device ID and channel ID.
	if (obj == null || !(obj instanceof IInputChannel))
	    return false;

	final IInputChannel oInputChannel = (IInputChannel) obj;

	if (!getDeviceID().equals(oInputChannel.getDeviceID()))
	    return false;
	if (!getChannelID().equals(oInputChannel.getChannelID()))
	    return false;

	return true;
    }

    @Override
    public int hashCode()
    {
	// The cache stays valid only while getDeviceID() and getChannelID() keep returning the same
	// values; a hash that really computes to 0 is recomputed on every call but stays correct.
	int h = hash;
	if (h == 0)
	{
	    h = getDeviceID().hashCode();
	    h = 31 * h + getChannelID().hashCode();
	    hash = h;
	}
	return h;
    }

    /**
     * compared first by device name than by channel name
     */
    @Override
    public int compareTo(final IInputChannel o)
    {
	// Orders by device ID first, then by channel ID; Binding sorts its modifiers with this
	// ordering.
	final int deviceIDComparison = getDeviceID().compareTo(o.getDeviceID());
	if (deviceIDComparison != 0)
	    return deviceIDComparison;
	return getChannelID().compareTo(o.getChannelID());
    }

    @Override
    public String toString()
    {
	return getDeviceChannelID();
    }

}
