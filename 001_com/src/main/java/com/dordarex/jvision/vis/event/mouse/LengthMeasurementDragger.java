package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeActionProvider;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.dordarex.jvision.vis.DragHandler;
import com.dordarex.jvision.vis.DragInfo;
import com.dordarex.jvision.vis.VisMouseHandler;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class LengthMeasurementDragger extends DragHandler {
	
	/** initialized in {@link #startDragging(MouseEvent, VisMouseHandler)} */
	private MouseMotionListener dragListener = null;

	@Override
	public void startDragging(MouseEvent e, VisMouseHandler handler) {
		 // Switches the global mouse mode to distance measurement first, so the view's mouse
		 // handler fetched below treats the converted press as the start of a length measurement.
		 PAction action = PActionRegistry.getAction(MouseSubModes.MEASURE_DISTANCE.getActionID());
		 action.perform(e.getComponent());
		 // Kept so that drag() can forward motion events without looking the handler up again;
		 // drag() assumes startDragging ran first, otherwise this field is still null.
		 dragListener = (MouseMotionListener) handler.getVis().getView().getMouseHandler();
		 handler.getVis().getView().getMouseHandler().mousePressed(convertMouseEvent(e));
	}

	@Override
	public void endDragging(MouseEvent e, VisMouseHandler handler) {
		handler.getVis().getView().getMouseHandler().mouseReleased(convertMouseEvent(e));
		// After the release has ended the measurement, leaves the temporary distance mode again.
		MouseModeActionProvider.handleEscape();
	}

	@Override
	public void drag(MouseEvent e, DragInfo info, VisMouseHandler handler) {
		dragListener.mouseDragged(convertMouseEvent(e));
	}
	
	/**
	 * converts the event into a primary button event for the view's mouse handler
	 * @param e a <tt>MouseEvent</tt>
	 * @return a new <tt>MouseEvent</tt> with the current component and the same (x,y) coordinates
	 */
	private MouseEvent convertMouseEvent(MouseEvent e) {
		// Every forwarded event is rewritten as a single primary-button event with the same ID,
		// time and position, whatever button started the drag, so the view's handler reacts as if
		// button 1 was used.
		return new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), MouseEvent.BUTTON1_DOWN_MASK, e.getX(), e.getY(), 1, false, MouseEvent.BUTTON1);
	}

}
