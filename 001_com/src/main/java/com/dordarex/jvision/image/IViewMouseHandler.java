package com.dordarex.jvision.image;

import com.dordarex.jvision.overlay.PresentationObject;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Extends MouseListener with localizer handling, presentation object creation, editing, selection
 * and deletion for one view, plus the state of text ROI editing. Positions passed to the ROI
 * queries are ints.
 */
public interface IViewMouseHandler extends MouseListener{
	/**
	 * Handle a Mouse event
	 * @param e
	 * The mouse event to be processed.
	 * @return
	 * True if there was a localizer-line there.
	 */
	boolean handleLocalizer(MouseEvent e);
	
	/**
	 * Whether the handle wants to handle the Mouse event for a localizer
	 */
	boolean localizerWants(MouseEvent e);
	
	/**
	 * Whether the handler wants to handle the MouseEvent
	 */
	public boolean wantsEvent(MouseEvent e);
	
	/**
	 * Check whether there is an editable presentation object at that position
	 */
	public boolean editableRoiLocatedAt(int x, int y);
	
	/**
	 * Check whether there is a priority presentation object at that position
	 */
	public boolean priorityRoiLocatedAt(int x, int y);
	
	/**
	 * Free all memory allocated by this instance
	 */
	public void destruct();
	
	/**
	 * Size and position this instance in its container
	 */	
	public void setBounds(int x, int y, int width, int height);
	
	/**
	 * Start the creation process of a presentation object
	 */
	public void startPresentationObjectCreation(PresentationObject pInstance);
	
	/**
	 * Start the editing process of a presentation object
	 */
	public void editPresentationObject(PresentationObject pInstance);
	
	/**
	 * Returns true if a roi creation is in progress
	 **/
	public boolean roiCreationInProgress();
	
	/**
	 * Set the background-color for the handle(s) of a priority handle,
	 * even if the "shared" handle is not located _at_ that view
	 */
	public void setBackgroundForPriorityHandle(PresentationObject pInstance);
	
	/**
	 * Deletes exactly the given object. onROIDelete removes the last edited ROI, and
	 * onROIDeleteAll removes all of them or only those of the current slice.
	 */
	public void deleteROI(PresentationObject roiToDelete);
	
	/**
	 * Delete the last drawn edited ROI in this view
	 */
	public void onROIDelete();
	
	/**
	 * Delete all ROI on this view (only those of the current slice if onlyRoisOnThisImage is true)
	 */
	public void onROIDeleteAll(boolean onlyRoisOnThisImage);
	
	/**
	 * Is the selected ROI located at this view ?
	 */
	public boolean POselectedOnThisView();
	
	/**
	 * return the selected ROI instance in this view (if there is one)
	 */
	public PresentationObject getActivePO();
	
	/**
	 * Lock the background for all View's that share the presention object assigned to parameter companion<br>
	 * with this view
	 */
	public void lockBackgroundForPOandCompanions(PresentationObject companion);
	
	/**
	 * Deselect the (visually) active ROI
	 */
	public void deSelect();
	
	/**
	 * just deSelect on this view
	 */
	public void deSelectOnThisView();
	
	/**
	 * Set (another) listener to mouse-move events
	 */
	public void setMouseMoveListener(MouseMotionListener mouseHandler);
	
	/**
	 * Cancels a PO-creation in progress for this view
	 */
	public void cancelPresentationObjectCreation();
	
	/**
	 * return true if the user is currently editing a textROI, false otherwise
	 */
	public boolean isEditingTextROI();
	
	/**
	 * set if the user is currently editing a textROI
	 */
	public void setEditingTextROI(boolean isEditingTextROI);
	
	/**
	 * stops the Text-ROI-editing process 
	 */
	public void stopEditingTextROI();
	
	/**
	 * unedit the current Text-ROI
	 */
	public void unEditTextROI();
	
	/**
	 * cleanup if the mouse exits the view
	 */
	public void onExitView();

}
