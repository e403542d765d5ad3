package com.dordarex.jvision.overlay.placement;

import com.dordarex.jvision.overlay.PresentationHandle;

/**
 * Positioning point at the current place of a handle of a presentation object, with the highest
 * priority (0). The position is read from the handle on every call, so it follows handle moves.
 */
public class HandlePositioningPoint implements IPositioningPoint {

    private final PresentationHandle handle;

    public HandlePositioningPoint(PresentationHandle handle) {
        this.handle = handle;
    }

    public int getX() {
        return handle.getX();
    }

    public int getY() {
        return handle.getY();
    }

    public int getPriority() {
        // Always 0, so after sorting this point comes before any point with a positive priority.
        // Moving the handle never changes its rank.
        return 0;
    }
}
