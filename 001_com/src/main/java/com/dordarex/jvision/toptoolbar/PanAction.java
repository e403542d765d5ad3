package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;

import java.awt.event.KeyEvent;

/**
 * Mouse pre-charge action for the ZOOM_PAN sub-mode, with the hotregion_pan.svg icon and V as its
 * default shortcut. Unlike the other actions here, it is available in every product configuration.
 */
public class PanAction extends AbstractMousePreChargeAction {
	
	public PanAction() {
		super("hotregion_pan.svg", MouseSubModes.ZOOM_PAN); //$NON-NLS-1$
	}
	
	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(KeyEvent.VK_V);
	}

	@Override
	public String getCaption() {
		return Messages.getString("TOGGLE_ZOOM_PAN_MODE");
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
}
