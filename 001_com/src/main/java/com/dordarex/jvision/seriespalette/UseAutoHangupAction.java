/*
 * Offers a selectable palette action that switches automatic hanging on or off. The on/off state
 * lives in HangingRuntimeManager: perform() toggles it there, and isSelected() reads it back, so
 * the action itself holds no state. It is not offered in the CD viewer product.
 */
package com.dordarex.jvision.seriespalette;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.hanging.HangingRuntimeManager;

import java.awt.Component;

public class UseAutoHangupAction extends SelectablePAction {
	public static final String ID = "AUTO_HANGUP";
	
	public UseAutoHangupAction() {
		super("autohangup.svg"); //$NON-NLS-1$
	}

	public String getCaption() {
		return getToolTipText();
	}

	public String getGroupName() {
		return HANGINGS_GROUP;
	}

	public String getID() {
		return ID;
	}

	public String getToolTipText() {
		return Messages.getString("SeriesPaletteActions.useAutoHangup.ToolTip"); //$NON-NLS-1$
	}

	public boolean isAvailable() {
		return !Product.isCDViewer();
	}

	public boolean perform(Component uiComponent) {
		// Listeners are told about the action before the toggle; fireSelectionChanged afterwards
		// makes them re-query isSelected and see the new state.
		notifyActionPerformed();
		HangingRuntimeManager.toggleAutoHangup();
		fireSelectionChanged();
		return true;
	}

	public boolean isSelected() {
		return HangingRuntimeManager.isAutoHangupEnabled();
	}	
}
