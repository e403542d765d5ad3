package com.dordarex.jvision.vis.event;

/**
 * Receives navigation events for a vis.
 */
public interface IVisNavigationEventHandler
{
    /**
     * @return If the event was successfully handled.
     */
    public boolean handleNavigationEvent(VisNavigationEvent event);
}
