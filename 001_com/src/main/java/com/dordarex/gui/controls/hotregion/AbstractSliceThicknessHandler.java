package com.dordarex.gui.controls.hotregion;

import com.renvorio.pacs.base.swing.util.GUI;
import com.dordarex.config.LayoutConfig;

import java.awt.event.MouseEvent;

/**
 * A common handler class for the mouse pan movement when modifying the current slice thickness.
 * 
 */
public abstract class AbstractSliceThicknessHandler {

    /**
     * One thickness step per this many pixels of vertical drag: a hundredth of the image area
     * height, but no more than the scaled 16 pixels.
     */
    private static final int DEFAULT_SENSITIVITY = Math.min(LayoutConfig.getInstance().getImageAreaHeight() / 100,
            GUI.getScaledDiagnosticInt(16)); // pixel
    /**
     * -1 means no press seen yet, so drags are ignored until handleMousePress sets it.
     */
    private int initPosY = -1;
    private int consumedMouseMovement;

    /**
     * This method is to be called by the stack mode mouse click handler
     */
    public boolean handleMousePress( MouseEvent e ) {
        initPosY = e.getY();
        consumedMouseMovement = 0;
        return true;
    }

    /**
     * This method is to be called by the stack mode mouse drag handler
     */
    public boolean handleMouseDrag( MouseEvent e ) {
        if( initPosY == -1 ) {
            return false;
        }

        int sensitivity = DEFAULT_SENSITIVITY;

        if( e.isControlDown() ) {
            // With Ctrl held, eight times as much movement is needed per step, for finer control.
            sensitivity <<= 3;
        }

        // Dragging upward gives a positive difference. Movement already turned into steps is
        // subtracted so that each pixel counts only once.
        int diff = initPosY - e.getY() - consumedMouseMovement;
        if( Math.abs( diff ) >= sensitivity ) {
            // Integer division drops the remainder. With sensitivity 10 and diff 27, two steps are
            // applied, 20 pixels are consumed and 7 carry over to the next drag.
            diff /= sensitivity;
            consumedMouseMovement += diff * sensitivity;

            applyThicknessDifference( diff );
        }

        return true;
    }

    /**
     * Extended class has to apply the thickness differences to the currently displayed or created series.
     * 
     * @param diff
     *            > 0 indicates an increase of thickness, < 0 should reduce it
     */
    protected abstract void applyThicknessDifference( int diff );

}
