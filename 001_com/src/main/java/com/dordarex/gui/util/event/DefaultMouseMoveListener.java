package com.dordarex.gui.util.event;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

/**
 * Extended MouseMoveListener for swing dialog's which want to know, whether
 * the mouse is over them and whether it is currently dragged.<br>
 * Additionally holds time when the last mouse event occured...
 */
public class DefaultMouseMoveListener extends RecursivelyInstallableMouseListenerMixin {
        
    // updated by mouseMoved and mouseDragged
    private long lastMoveTime = System.currentTimeMillis();
    
    private boolean isOverComponent;
    
    private boolean dragging;
        
    
    @Override
	public void mouseMoved(MouseEvent e) {
        // Records the event's own timestamp rather than the current clock, and a plain move ends
        // any drag state.
        this.lastMoveTime = e.getWhen();
        this.dragging = false;
    }
    
    @Override
	public void mouseDragged(MouseEvent e) {
        // A drag is also a move, so the timestamp is kept current while the button is held.
        this.lastMoveTime = e.getWhen();
        this.dragging = true;
    }    
    
    @Override
	public synchronized void mouseEntered(MouseEvent e) {
        // Enter is only trusted when the point lies strictly inside the source's size, so an event
        // reported on the border does not flip the state.
        final Dimension d = this.getSourceComponentDimension(e);
        if((d != null) && this.isMouseWithin(d, e)) {
            this.isOverComponent = true;
            entered(e);
        }     
    }
    
    @Override
	public synchronized void mouseExited(MouseEvent e) {
        // Exit is ignored while the point is still inside, e.g. when the mouse moves onto a child
        // component that also carries this listener.
        final Dimension d = this.getSourceComponentDimension(e);
        if((d != null) && !this.isMouseWithin(d, e)) {
            this.isOverComponent = false;
            exited(e);
        }        
    }
    
    protected void entered(MouseEvent e) {
    }
    
    protected void exited(MouseEvent e) {
    }
    
    /**
     * Not synchronized; reflects the last move or drag event only.
     */
    public boolean isDragging() {
        return dragging;
    }
    
    public synchronized boolean isMouseOver() {
        return this.isOverComponent;
    }
    
    public long getLastMoveTime() {
        return this.lastMoveTime;
    }
    
    private Dimension getSourceComponentDimension(MouseEvent e) {
        final Component c = e.getComponent();
        return ((c != null) ? c.getSize() : null);
    }  
    
    /**
     * Returns false when the point is on or beyond any edge; for a 100x50 component only x 1..99
     * and y 1..49 count.
     */
    private boolean isMouseWithin(Dimension d, MouseEvent e) {
        // positions on the left or top border (0) count as outside
        return (((e.getX() > 0) && (e.getY() > 0)) && (e.getX() < d.width) && (e.getY() < d.height));       
    }

}
