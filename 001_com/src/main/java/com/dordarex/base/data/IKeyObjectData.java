package com.dordarex.base.data;

/**
 * The objects of the key object selection document series.
 */
public interface IKeyObjectData extends IObjectData {

}
