package com.dordarex.jvision.overlay.placement;

/**
 * A screen point a label may be placed next to. A lower priority value is tried first.
 */
public class PositioningPoint implements IPositioningPoint {

    private final int x;

    private final int y;

    private final int priority;

    /**
     * @param p screen position as {x, y}
     */
    public PositioningPoint(double[] p, int priority) {
        // p needs at least two entries; entries past the second are ignored.
        this(p[0], p[1], priority);
    }

    public PositioningPoint(double x, double y, int priority) {
        // Math.round rounds halves up: 2.5 gives 3, and -2.5 gives -2.
        this.x = (int) Math.round(x);
        this.y = (int) Math.round(y);
        this.priority = priority;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPriority() {
        return priority;
    }
}
