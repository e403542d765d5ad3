/*
 * Base for toolbar toggles that each stand for one mouse sub-mode. The action's ID comes from its
 * mode, and its selected state is read from the global mouse-mode info. perform switches that
 * global sub-mode on, or back to the default. Each instance registers itself with
 * MouseModeActionProvider in its constructor.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeActionProvider;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeInfoGlobal;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;

import java.awt.Component;

public abstract class AbstractMousePreChargeAction extends SelectablePAction {

	private final MouseSubModes mode;

	protected AbstractMousePreChargeAction(String iconName, MouseSubModes mode) {
		this(iconName, null, mode);
	}
	
	protected AbstractMousePreChargeAction(String iconName, Class<?> baseClass, MouseSubModes mode) {
		super(iconName, baseClass);
		this.mode = mode;
		MouseModeActionProvider.registerMouseModeAction(this);
	}
	
	@Override
	public String getID() {
		return mode.getActionID();
	}
	
	@Override
	public String getGroupName() {
		return GENERAL_GROUP;
	}

	@Override
	public String getToolTipText() {
		return getCaption();
	}

	@Override
	public boolean isSelected() {
		return MouseModeInfoGlobal.getInstance().getSubMode() == mode;
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();

		// do not allow magnifier and custom mouse subModes in parallel.
		if (MagnifierAction.isMagnifierEnabled()) {
			MagnifierAction.disableMagnifier();
		}

		// Clicking while this mode is already active falls back to DEFAULT; otherwise this
		// action's mode becomes the active one.
		MouseSubModes nextMode = isSelected() ? MouseSubModes.DEFAULT : mode;
		MouseModeActionProvider.setSubMode(nextMode);
		// Fired after setSubMode, so listeners that query isSelected see the new mode.
		fireSelectionChanged();
		return true;
	}
}
