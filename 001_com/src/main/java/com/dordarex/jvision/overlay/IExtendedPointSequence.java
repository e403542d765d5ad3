package com.dordarex.jvision.overlay;

import java.util.BitSet;

/**
 * Extends the point sequence with information about the bitset of invisible edges.
 */
public interface IExtendedPointSequence extends PointSequence {
    /**
     * Gets the slice thickness of the path in mm.
     * 
     * @return Slice thickness in mm or null, if slice thickness is invalid.
     */
    Double getSliceThickness();

    /**
     * Returns a bit mask indicating invisible edges. The bit at position n indicates the edge starting at point n and
     * ending at point n+1 (with index wrapping).
     */
    BitSet getInvisibleEdges();
}
