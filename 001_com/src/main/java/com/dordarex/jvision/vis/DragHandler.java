package com.dordarex.jvision.vis;

import java.awt.event.MouseEvent;

/**
 * DragHandler that implements an interface for specific Drag-Operations.<br>
 * Implementations are provided via the {@link MouseConfiguration}.
 */
public abstract class DragHandler
{
    /**
     * Called on mouse press with the handler chosen for the modifier keys held.
     */
    public abstract void startDragging (MouseEvent event, VisMouseHandler mouseHandler);

    public abstract void endDragging (MouseEvent event, VisMouseHandler mouseHandler);

    /**
     * Receives the event moved to the accumulated drag position, together with the running deltas.
     */
    public abstract void drag (MouseEvent event, DragInfo dragInfo, VisMouseHandler mouseHandler);
}
