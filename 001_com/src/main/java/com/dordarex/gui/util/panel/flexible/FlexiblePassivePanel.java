/*
 * Preconfigured panel with no mouse sensor that starts as a click popup and offers click popup and
 * dialog (mask 0x0C, which passes FlexiblePanelBuilder's two-state check) as control options.
 */
package com.dordarex.gui.util.panel.flexible;

import javax.swing.JComponent;

class FlexiblePassivePanel extends FlexiblePanelBuilder {

	FlexiblePassivePanel(String dialogTitle, JComponent parentContainer, boolean mouseOverStateControl, boolean popupMenuStateControl) {
		this(dialogTitle, parentContainer, mouseOverStateControl, popupMenuStateControl, MOUSE_CLICK_POPUP);
	}

	private FlexiblePassivePanel(String dialogTitle, JComponent parentContainer, boolean mouseOverStateControl,
			boolean popupMenuStateControl, int initialBehaviour) {
		super(dialogTitle, parentContainer, null, MOUSE_CLICK_POPUP | DIALOG, mouseOverStateControl,
				popupMenuStateControl, initialBehaviour);
	}

}
