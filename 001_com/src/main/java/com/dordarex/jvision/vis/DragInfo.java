/*
 * Tracks one mouse drag from press to release and passes it to a handler chosen by the modifier
 * keys through the shared mouse configuration. It keeps the start point, the last point, the step
 * since the previous event and the running total offset. Before passing an event on, it rewrites
 * the event's coordinates to start plus total. Calls run in this order: construct, press, any
 * number of drag calls, then release, which drops both handlers.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.base.swing.util.ModifierKeys;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class DragInfo 
{
    
    private static MouseConfiguration configuration = MouseConfiguration.getInstance();
    
    private Point startPt = new Point();
    private Point lastPt = new Point();
    private int dragRelX = 0;
    private int dragRelY = 0;
    private int dragAbsX = 0;
    private int dragAbsY = 0;
    private DragHandler handler;
    private VisMouseHandler mouseHandler;
    
    public DragInfo(MouseEvent e, VisMouseHandler mouseHandler) {
        startPt.x = e.getX();
        startPt.y = e.getY();
        lastPt.x = startPt.x;
        lastPt.y = startPt.y;
        this.mouseHandler = mouseHandler;
    }
    
    public void press(MouseEvent e) {
        int modifiers = ModifierKeys.getExtendedModifier(e);
        // A null handler means no drag action is bound to these modifiers; drag then only updates
        // the offsets, and release only rewrites the event.
        handler = configuration.getDragHandler(modifiers);
        if(null != handler) {
            handler.startDragging(e,mouseHandler);
        }
    }
    
    public int getDragRelY() {
        return dragRelY;
    }
    
    public int getDragAbsY() {
        return dragAbsY;
    }
    
    public int getDragAbsX() {
        return dragAbsX;
    }
    
    public int getDragRelX() {
        return dragRelX;
    }
    
    public int getAbsoluteDistance() {
        // Straight-line length of the total offset, truncated to an int; a total of (3,4) gives 5.
        return (int)Math.sqrt((double)(dragAbsX*dragAbsX + dragAbsY*dragAbsY));
    }
    
    public Point getLastPoint() {
        return lastPt;
    }
    
    public void drag(MouseEvent e) {
        dragRelX = e.getX()-lastPt.x;
        dragRelY = e.getY()-lastPt.y;
        // The running totals add up each step. From start (10,10), moves to (13,10) and then
        // (13,14) give steps (3,0) and (0,4) and a total of (3,4).
        dragAbsX += dragRelX;
        dragAbsY += dragRelY;
        lastPt.x = e.getX();
        lastPt.y = e.getY();
        e.translatePoint(-e.getX(), -e.getY());
        e.translatePoint(startPt.x + dragAbsX, startPt.y + dragAbsY);
        if(null != handler) {
            handler.drag(e,this,mouseHandler);
        }
    }
    
    public MouseEvent translatePoint(MouseEvent e) {
        e.translatePoint(-e.getX(), -e.getY());
        e.translatePoint(startPt.x + dragAbsX, startPt.y + dragAbsY);
        return e;
    }
    
    public void release(MouseEvent e) {
        e.translatePoint(-e.getX(), -e.getY());
        e.translatePoint(startPt.x + dragAbsX, startPt.y + dragAbsY);
        if(null != handler) {
            handler.endDragging(e,mouseHandler);
            // Cleared so that a second release does not end the drag again.
            handler = null;
            mouseHandler = null;
        }
    }
    
}
