package com.dordarex.jvision.overlay.curve;

import com.dordarex.jvision.path.PolyLine;

import java.util.ArrayList;
import java.util.List;

/**
 * PolyLine that also records which of its points are control points rather than interpolated
 * points.
 */
public class CurvePolyLine extends PolyLine {
    private final List<Integer> controlPointIndices;

    /**
     * Default constructor.
     */
    public CurvePolyLine() {
        super();
        this.controlPointIndices = new ArrayList<Integer>();
    }

    /**
     * Standard constructor.
     *
     * @param initialCapacity the initial capacity
     * @param capacityIncrement the increment to add when capacity is reached
     */
    public CurvePolyLine(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
        this.controlPointIndices = new ArrayList<Integer>();
    }

    /**
     * The index list is copied, so the two lines do not share later changes.
     */
    public CurvePolyLine(CurvePolyLine toCopy) {
        super(toCopy);
        this.controlPointIndices = new ArrayList<Integer>(toCopy.controlPointIndices);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        controlPointIndices.clear();
    }

    @Override
    public void clear() {
        super.clear();
        controlPointIndices.clear();
    }

    /**
     * Appends the specified (x, y, z) values to this {@code CurvePolyLine}. The
     * index of the point is also appended to the internal list of control point indices.
     *
     * @param x the x value
     * @param y the y value
     * @param z the z value
     */
    public void addControlPoint(float x, float y, float z){
        // The index is recorded before add, so it equals the new point's position.
        controlPointIndices.add(getCount());
        add(x, y, z);
    }

    /**
     * @return the internal list of indices of control points
     */
    public Iterable<Integer> getControlPointIndices() {
        return controlPointIndices;
    }
}
