/*
 * Callback with two notifications, each receiving the finished object data.
 */
package com.dordarex.base.data;

public interface IObjectListener {

    public void lossyObjectFinished(IObjectData dicomObject);

    public void objectFinished(IObjectData dicomObject);

}
