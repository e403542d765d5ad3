/*
 * Contract for per-display and global mouse state: the current drawing or measuring sub-mode, the
 * ROI fill and shutter flags, hot-region placement, presentation-object placement and creation
 * status, and listener registration. Mode action providers write the sub-mode and fill flags into
 * the global instance and into each display's instance. They read the global instance to decide
 * which toolbar action shows as selected.
 */
package com.renvorio.pacs.impaxee.mousemodeinfo;

import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.fithandler.IViewportRestoreHandler;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.vis.Vis2;

import java.awt.Cursor;

import javax.vecmath.Vector2d;

public interface IMouseModeInfo {

    boolean isNavigationAllowed();

    boolean areHotRegionsEnabled();

    boolean areHotRegionsInside();

    void setHotRegionsInside(boolean inside);

    MouseSubModes getSubMode();

    void setSubMode(MouseSubModes mode);

    void resetSubMode();

    void setLastSubMode();

    Cursor getCursor(Vis2 vis);

    boolean allowsSelection();

    void handleEscape();

    boolean isROIFilled();
    
    boolean isROIShuttered();

    void setROIShuttered(boolean shuttered);

    void setROIFilled(boolean filled);

    void addMouseModeInfoListener(IMouseModeInfoListener listener);

    void removeMouseModeInfoListener(IMouseModeInfoListener listener);
    
    /**
     * The delete actions read this before removing objects and set it back afterwards.
     */
    POCreationStatus getPresentationObjectCreationStatus();
    
    void setPresentationObjectCreationStatus(POCreationStatus poCreationStatus);
    
    PresentationObject getPlacedPresentationObject();
    
    void setPlacedPresentationObject(PresentationObject po);
    
    void placePresentationObject(PresentationObject po, boolean moveorsize);
    
    /**
     * gets the PresentationObject to place
     * @return the PresentationObject or null if there is no PresentationObject to place
     */
    PresentationObject getPresentationObjectToPlace();
    
    /**
     * returns true, if a PresentationObject is to be placed 
     */
    boolean isAnyPresentationObjectToPlace();
    
    /**
     * Only the view reaches restoreStateAfterMeasurement, so an implementation has to keep the
     * handler, point and memento passed here.
     */
    void storeStateBeforeMeasurement(final IViewportRestoreHandler restoreHandler, 
    		final Vector2d elementPoint, final Object restoreMemento);
    
    void restoreStateAfterMeasurement(final View view);
}
