package com.dordarex.jvision.overlay.placement;

import java.util.Comparator;

/**
 * Orders positioning points by ascending priority value; points of equal priority keep their
 * order, since the list sort is stable.
 */
public class PositioningPointComparator implements Comparator<IPositioningPoint> {

    public int compare(IPositioningPoint p1, IPositioningPoint p2) {
        // Integer.compare avoids the overflow that subtracting priorities would give, for example
        // Integer.MIN_VALUE against 1.
        return Integer.compare(p1.getPriority(), p2.getPriority());
    }
}
