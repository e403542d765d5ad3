/*
 * Provides three selectable fill actions, Normal, Filled and Shutter, that map onto the ROI filled
 * and shuttered flags of the mouse mode info. Selection is derived from the global flags: an
 * action is selected when both flags match its mode, so Normal is selected when both are false.
 * perform toggles the flags. Selecting sets them to the action's mode and deselecting clears both.
 * The change goes to the global instance and then to each display's instance.
 */
package com.renvorio.pacs.impaxee.mousemodeinfo;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class MouseModeFillActionProvider implements PActionProvider {

	private static final String ID_PREFIX = "FILL_MODE_"; //$NON-NLS-1$

	public enum FillMode {
		Normal, Filled, Shutter;

		public boolean isFilled() {
			return this == Filled;
		}

		public boolean isShuttered() {
			return this == Shutter;
		}
	}

	private static IMouseModeInfo mouseMode = MouseModeInfoGlobal.getInstance();
	/**
	 * Replaced on each getActions call, so modeChanged refreshes only the latest set.
	 */
	private static List<PAction> cachedActions;

	@Override
	public List<PAction> getActions() {
		List<PAction> actions = new ArrayList<>();
		for (FillMode el : FillMode.values()) {
			actions.add(new MouseModeFillAction(el));
		}
		cachedActions = new ArrayList<>(actions);
		return actions;
	}

	private void modeChanged() {
		for (PAction el : cachedActions) {
			el.fireSelectionChanged();
		}
	}

	private String getIconImpl(FillMode mode) {
		return "markup_fill_" + mode.name() + ".svg";
	}

	/**
	 * For example, Shutter gives FILL_MODE_Shutter.
	 */
	public static String getIDForMode(FillMode mode) {
		return ID_PREFIX + mode.name();
	}

	private class MouseModeFillAction extends SelectablePAction {

		private FillMode mode;

		public MouseModeFillAction(FillMode mode) {
			super(getIconImpl(mode));
			this.mode = mode;
		}

		@Override
		public String getCaption() {
			return Messages.getString("MAIN_TOOLTIP_BTN_ROI_" + mode.name()); //$NON-NLS-1$
		}

		@Override
		public String getGroupName() {
			return MARKUPS_GROUP;
		}

		@Override
		public String getID() {
			return getIDForMode(mode);
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("MAIN_TOOLTIP_BTN_ROI_" + mode.name()); //$NON-NLS-1$
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();
			// Example: with Filled selected, clicking Filled clears both flags, which selects
			// Normal; clicking an already selected Normal also clears both, so Normal stays
			// selected.
			boolean select = !isSelected();
			setFillStatus(select, mouseMode);
			for (VisDisplay2 display : JVision2.getMainFrame().getDisplays()) {
				final IMouseModeInfo mouseModeInfo = display.getData().getDisplayPlugin().getMouseModeInfo();
				// The identity test skips a display whose instance is the global one, already set
				// above.
				if (mouseMode != mouseModeInfo) {
					setFillStatus(select, mouseModeInfo);
				}
			}
			modeChanged();
			return true;
		}

		private void setFillStatus(boolean select, IMouseModeInfo mouseMode) {
			if (!select) {
				// deselect
				mouseMode.setROIFilled(false);
				mouseMode.setROIShuttered(false);
			} else {
				mouseMode.setROIFilled(mode.isFilled());
				mouseMode.setROIShuttered(mode.isShuttered());
			}
		}

		@Override
		public boolean isSelected() {
			return (mouseMode.isROIFilled() == mode.isFilled()) && (mouseMode.isROIShuttered() == mode.isShuttered());
		}
	}

}
