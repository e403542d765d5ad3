package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisMouseHandler;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class ScrollingWheeler implements MouseWheelListener {

    private static EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
	private static final boolean MOUSE_SCROLL_INVERSION_IMPAX_ES = Config.impaxee.jvision.DISPLAY.MouseScrollInversionIMPAX_ES.get();

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        VisMouseHandler handler = (VisMouseHandler) e.getComponent();
        Vis2 vis = handler.getVis();
        if (!vis.canHandleMouseWheel())
            return;

        // Looks ahead in the queue: while more wheel events are waiting, the handlers below get
        // false for their final flag, and only the last event of a burst gets true.
        boolean nextEventComming = isMouseWheelEventInQueue(e);
        // Configurable inversion of the scroll direction, read once when the class loads.
        int wheelRotation = MOUSE_SCROLL_INVERSION_IMPAX_ES ? -e.getWheelRotation() : e.getWheelRotation();

        // With Alt held on 4D data the wheel moves the secondary index, e.g. index 5 with rotation
        // -1 navigates to 4.
        if (vis.hasData() && vis.is4D() && e.isAltDown()) {
            int secondaryIndex = vis.getVisDisplay().getData().get4DProperties().getSecondaryIndex();
            vis.perform4DNavigation(secondaryIndex + wheelRotation, !nextEventComming);
        } else
            vis.getVisDisplay().handleMouseWheelMovement(wheelRotation, !nextEventComming);
    }

    /**
     * Checks if the int of the nextEvent in the queue is the same MouseWheelEvent int as the event to compare. Done via
     * <code>peekEvent()</code> on the <code>EventQueue</code>. Note that the next event may not be in the queue at the
     * time peekEvent is called.
     * 
     * @see java.awt.EventQueue#peekEvent(int)
     * @param comparedMouseEvent
     *            MouseWheelEvent compared in <code>peekEvent()</code>
     * @return <b>true</b> when nextEvent is of the same ID, <b>false</b> otherwise
     */
    public static boolean isMouseWheelEventInQueue(MouseWheelEvent comparedMouseEvent) {
        // Only the event ID is compared, so any pending wheel event counts, whatever its source
        // component.
        return eventQueue.peekEvent(comparedMouseEvent.getID()) != null;
    }

}
