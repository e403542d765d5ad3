package com.dordarex.jvision.image;

/**
 * Interface for an Object that handles mouse events to modify the viewport 
 * on a view. This includes zooming and panning.
 */
public interface IViewportHandler extends ViewEventHandler, Cloneable
{
    /**
     * Redeclared with the covariant type, because Cloneable declares no clone, so callers get an
     * IViewportHandler without a cast.
     */
    IViewportHandler clone();
    
    /**
     * Sets the nodeID
     */
    void setNodeID(int nodeID);
    
    /**
     * Returns the zoomFactor of the compatible view
     */
    double getZoomFactor();
    
    /**
     * Sets a custom zoomFactor
     */
    void setZoomFactor(double zoomFactor, View ignoredView);
}
