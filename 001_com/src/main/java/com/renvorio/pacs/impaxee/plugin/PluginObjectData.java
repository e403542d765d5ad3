/*
 * Immutable pairing of a frame's object data with a selection flag; the copy constructor copies
 * the frameData reference rather than the object it points to.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.dordarex.base.data.IFrameObjectData;

public class PluginObjectData
{
    public final IFrameObjectData frameData;
    
    public final boolean isSelected;

    
    public PluginObjectData(PluginObjectData other)
    {
        this.frameData = other.frameData;
        this.isSelected = other.isSelected;
    }

    
    public PluginObjectData(IFrameObjectData frameData, boolean isSelected)
    {
        this.frameData = frameData;
        this.isSelected = isSelected;
    }
    
    
}
