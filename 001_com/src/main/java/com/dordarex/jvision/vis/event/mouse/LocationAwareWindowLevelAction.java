package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.image.View;

import java.awt.Component;
import java.awt.Point;

public class LocationAwareWindowLevelAction extends AbstractPAction {
	
	public static final String ID = "LOCAL_WINDOW_LEVEL";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getGroupName() {
		return WINDOW_LEVEL_GROUP;
	}

	@Override
	public String getCaption() {
		return Messages.getString("LocalWindowLevel"); //$NON-NLS-1$
	}

	@Override
	public String getToolTipText() {
		return getCaption();
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return null;
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		View view = MouseUtils.getAssociatedView(uiComponent);
		if (view != null && view.getVisView() != null && view.getVisView().isShowing()) {
			// The position is computed from the current pointer location relative to the view's
			// vis, not from an event, so this also works when the action is triggered by a key.
			Point click = MouseUtils.mouseLocationForComponent(view.getVisView());
			view.localWindow((int) click.getX(), (int) click.getY());
			return true;
		}
		return false;
	}

}
