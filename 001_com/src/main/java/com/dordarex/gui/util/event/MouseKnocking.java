/*
 * Works out which edge of a component the mouse is at. The event point is first converted into the
 * receiver's coordinates. Its distance to each of the four edges is measured, and any edge whose
 * distance falls in a narrow band around it sets a side name that getSide returns.
 */
package com.dordarex.gui.util.event;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class MouseKnocking {
    
    private String side;   
    
    public MouseKnocking(Component knockReceiver, MouseEvent e) {
        
        final Dimension componentSize = knockReceiver.getSize();
        if((componentSize == null) || (componentSize.width <= 0) || (componentSize.height <= 0)) {
            // no usable size, no side can be determined
            return;
        }
        
        Point mouse = e.getPoint();
        if (e.getComponent() != knockReceiver) { // mouse comes from different component
            // transform to knockReceiver's coordinate system
            mouse = SwingUtilities.convertPoint(e.getComponent(), mouse, knockReceiver);
        }
        // Each offset is the distance inward from one edge: positive inside, negative outside. For
        // example, width 100 and x 103 give a right offset of -3.
        final int topMouseKnockOffset = mouse.y;
        final int rightMouseKnockOffset = componentSize.width - mouse.x; 
        final int bottomMouseKnockOffset = componentSize.height - mouse.y;
        final int leftMouseKnockOffset = mouse.x;

        // An edge counts when its offset lies anywhere from 12 pixels outside to 2 pixels inside
        // it, both ends included.
        final int maximalOuterOffsetX = -12;
        final int maximalOuterOffsetY = -12;
        final int maximalInnerOffsetX = 2;
        final int maximalInnerOffsetY = 2;

        // The four checks run one after another with no else, so near a corner a later match
        // overwrites an earlier one: West beats South, South beats East, and East beats North.
        if((topMouseKnockOffset <= maximalInnerOffsetY) && (topMouseKnockOffset >= maximalOuterOffsetY)) {
            side = "North";
        }

        if((rightMouseKnockOffset <= maximalInnerOffsetX) && (rightMouseKnockOffset >= maximalOuterOffsetX)) {
            side = "East";
        }

        if((bottomMouseKnockOffset <= maximalInnerOffsetY) && (bottomMouseKnockOffset >= maximalOuterOffsetY)) {
            side = "South";
        }

        if((leftMouseKnockOffset <= maximalInnerOffsetX) && (leftMouseKnockOffset >= maximalOuterOffsetX)) {
            side = "West";
        }
        
    }  
    
    /**
     * Null when no edge matched or the receiver had no usable size.
     */
    public String getSide() {
        return side;
    }
}
