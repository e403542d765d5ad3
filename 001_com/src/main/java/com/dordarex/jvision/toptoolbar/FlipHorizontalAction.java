/*
 * Horizontal flip action in the image display group, bound by default to Page Down with modifier
 * value 2. Performing it sends a horizontal flip event to the current display, and when no display
 * is current it returns false without sending anything.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.event.KeyEvent;

public class FlipHorizontalAction extends AbstractPAction {

	public static final String ID = "FLIP_HORIZONTAL";

	public FlipHorizontalAction() {
		super("flip_horizontal.svg");
	}

	@Override
	public String getCaption() {
		return Messages.getString("ACTION_MAIN_VIS_ROTATE_VER");
	}

	@Override
	public String getGroupName() {
		return IMAGE_DISPLAY_GROUP;
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(KeyEvent.VK_PAGE_DOWN, 2);
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("ACTION_MAIN_VIS_ROTATE_VER_DESCRIPTION");
	}

	@Override
	public boolean perform(Component uiComponent) {
		// Listeners are notified before the display check, so they are told even when the action
		// then returns false because no display is current.
		notifyActionPerformed();
		TEvent rotateEvent = new TEvent(TEvent.EVENTID_VISUAL_FLIP_HOR);
		VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
		if (display == null)
			return false;
		TEventDispatch.sendEvent(display, rotateEvent, null, true);
		return true;
	}

}
