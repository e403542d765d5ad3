/*
 * Lets the user move the dialog or window that holds a panel by dragging inside it. activateFor
 * builds a listener that installs itself on the panel and on its JTabbedPane and JPanel
 * descendants. mousePressed records the grip point in panel coordinates, and each drag moves the
 * window by the offset from that point.
 */
package com.dordarex.gui.util.event;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Enables to drag the panel
 *
 */
public class PanelDragListener extends DefaultMouseMoveListener {

    private final JPanel panel;

    private Point mouseDown;
    
    private PanelDragListener(JPanel panel) {
        this.panel = panel;
        
        // Includes must be set before installOn, because installation skips any component that is
        // not included, together with its whole subtree.
        includeSubComponentIntoListening(JTabbedPane.class);
        includeSubComponentIntoListening(JPanel.class);
        
        installOn(panel);
    }
    
    public static PanelDragListener activateFor(JPanel panel) {
        return new PanelDragListener(panel);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        mouseDown = convertPoint(e);
    }
    
    @Override
    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
        
        final Window w = SwingUtilities.windowForComponent(panel);
        // Frames and other window types are left in place.
        if(w instanceof JDialog || w instanceof JWindow) {
            final Point mouseDrag = convertPoint(e);
            // mouseDown is never updated. The panel moves with the window, so the panel-relative
            // pointer returns to the grip point after each move. For example, press at (10,10) and
            // drag to (15,12): the window moves by (5,2).
            int deltaX = mouseDrag.x - mouseDown.x;
            int deltaY = mouseDrag.y - mouseDown.y;

            final Point windowLocation = w.getLocation();
            final int x = windowLocation.x + deltaX;
            final int y = windowLocation.y + deltaY;
            w.setLocation(x, y);
        }
    }

    private Point convertPoint(MouseEvent e) {
        return SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), panel);
    }
}
