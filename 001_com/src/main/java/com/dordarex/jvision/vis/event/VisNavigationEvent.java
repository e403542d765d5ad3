/*
 * Carries one navigation request: how to move, as a MoveEvent kind, and the value for that move.
 * Instances come only from the static factories, and the value can be changed afterward through
 * setValue.
 */
package com.dordarex.jvision.vis.event;

public class VisNavigationEvent
{
    public enum MoveEvent {
        ABSOLUTE,
        RELATIVE,
        RELATIVE_SCREENWISE,
        LAST_IMAGE,
        FIRST_IMAGE
    }

    /**
     * These initializers are overwritten by the only constructor, which every factory calls.
     */
    private MoveEvent moveEvent = MoveEvent.ABSOLUTE;
    private int       value     = 0;

    private VisNavigationEvent(MoveEvent moveEvent, int value)
    {
        super();
        this.moveEvent = moveEvent;
        this.value = value;
    }

    public static VisNavigationEvent createAbsoluteMoveEvent(int value)
    {
        return new VisNavigationEvent(MoveEvent.ABSOLUTE, value);
    }

    public static VisNavigationEvent createRelativeMoveEvent(int value)
    {
        return new VisNavigationEvent(MoveEvent.RELATIVE, value);
    }

    public static VisNavigationEvent createRelativeScreenwiseMoveEvent(int value)
    {
        return new VisNavigationEvent(MoveEvent.RELATIVE_SCREENWISE, value);
    }

    public static VisNavigationEvent createFirstImageEvent()
    {
        return new VisNavigationEvent(MoveEvent.FIRST_IMAGE, 0);
    }

    public static VisNavigationEvent createLastImageEvent()
    {
        // The last-image request carries Integer.MAX_VALUE as its value, while the first-image
        // request carries zero.
        return new VisNavigationEvent(MoveEvent.LAST_IMAGE, Integer.MAX_VALUE);
    }

    public MoveEvent getMoveEvent()
    {
        return moveEvent;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * The only mutator, so an event passed between handlers can have its value rewritten on the
     * way.
     */
    public void setValue(int value)
    {
        this.value = value;
    }
}
