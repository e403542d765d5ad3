/*
 * Builds on FlexiblePanel with construction-time setup. It optionally attaches behaviour-control
 * listeners (mouse-over buttons, a popup menu) that receive every mode change, then applies an
 * initial mode. The controls are added before setBehaviour runs, so they also receive the first
 * change event. Both constructors differ only in whether an alignment is passed, which decides
 * whether the knock popup mode is available.
 */
package com.dordarex.gui.util.panel.flexible;

import com.dordarex.gui.util.panel.flexible.behaviourcontrol.MouseOverButtonsBehaviourControl;
import com.dordarex.gui.util.panel.flexible.behaviourcontrol.PopupMenuBehaviourControl;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

class FlexiblePanelBuilder extends FlexiblePanel {

	protected FlexiblePanelBuilder(String dialogTitle, JComponent parentContainer, Component mouseSensor,
			int stateControlOptions, boolean mouseOverStateControl, boolean popupMenuStateControl, int initialState) {
		super(dialogTitle, parentContainer, mouseSensor);

		init(stateControlOptions, mouseOverStateControl, popupMenuStateControl, initialState);
	}

	protected FlexiblePanelBuilder(String dialogTitle, JComponent parentContainer, String borderLayoutAlignment,
			Component mouseSensor, int stateControlOptions, boolean mouseOverStateControl, boolean popupMenuStateControl,
			int initialState) {
		super(dialogTitle, parentContainer, mouseSensor, borderLayoutAlignment);

		init(stateControlOptions, mouseOverStateControl, popupMenuStateControl, initialState);
	}

	/**
	 * Controls need at least one popup bit and at least one dialog-or-docked bit. For example,
	 * MOUSE_CLICK_POPUP | DIALOG (0x0C) passes, while DIALOG (0x08) alone throws. The check is
	 * skipped when no control is requested. An UNDEF initial state leaves the panel without a
	 * mode.
	 */
	private void init(int stateControlOptions, boolean mouseOverStateControl, boolean popupMenuStateControl, int initialState) {
		if (popupMenuStateControl || mouseOverStateControl) {
			boolean hasPopup = (((stateControlOptions & MOUSE_CLICK_POPUP) != 0) || ((stateControlOptions & MOUSE_KNOCK_POPUP) != 0));
			boolean hasDialog = (((stateControlOptions & DIALOG) != 0) || ((stateControlOptions & DOCKED) != 0));
			if (!hasPopup || !hasDialog)
				throw new IllegalArgumentException("Must have at least two states for building state controls: "
						+ stateControlOptions);

			if (mouseOverStateControl) {
				addChangeListener(newMouseOverButtonsBehaviourControl(stateControlOptions));
			}

			if (popupMenuStateControl) {
				addChangeListener(newPopupMenuBehaviourControl(stateControlOptions));
			}
		}

		if (initialState != UNDEF) {
			setBehaviour(initialState);
		}
	}

	private ChangeListener newMouseOverButtonsBehaviourControl(int stateControlOptions) {
		return new MouseOverButtonsBehaviourControl(this, stateControlOptions);
	}

	protected ChangeListener newPopupMenuBehaviourControl(int stateControlOptions) {
		return new PopupMenuBehaviourControl(this, stateControlOptions);
	}

}
