package com.dordarex.base.data;

/**
 * Marker interface for runtime data objects.
 * 
 */
public interface IRuntimeData 
{
}
