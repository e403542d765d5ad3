/*
 * Builds one selectable action for each PaletteOrientation constant, plus a submenu action that
 * groups them. Each action shows as selected when the main frame's current orientation equals its
 * own, and performing it sets that orientation on the main frame. IDs, message keys and icon file
 * names are all derived from the constant's name.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.Modes;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class SeriesPaletteOrientationActionProvider implements PActionProvider {

	private static final String ID_PREFIX = "SERIES_PALETTE_ORIENTATION_"; //$NON-NLS-1$

	/**
	 * The ID is the prefix followed by the constant's name, so each constant maps to one distinct
	 * ID.
	 */
	public static String getIDForMode(Modes.PaletteOrientation mode) {
		return ID_PREFIX + mode.name();
	}

	private class SeriesPaletteOrientationAction
			extends AbstractPAction {

		private Modes.PaletteOrientation orientation;

		public SeriesPaletteOrientationAction(Modes.PaletteOrientation orientation) {
			super(getIconImpl(orientation));
			this.orientation = orientation;
		}

		@Override
		public String getCaption() {
			return getToolTipText();
		}

		@Override
		public String getName() {
			return Messages.getString("SeriesPaletteOrientation." + orientation.name());//$NON-NLS-1$
		}

		@Override
		public String getGroupName() {
			return AbstractPAction.GENERAL_GROUP;
		}

		@Override
		public String getID() {
			return SeriesPaletteOrientationActionProvider.getIDForMode(orientation);
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("SeriesPaletteOrientation." + orientation.name() + ".ToolTip");//$NON-NLS-1$//$NON-NLS-2$
		}

		@Override
		public boolean isSelectable() {
			return true;
		}

		@Override
		public boolean isSelected() {
			return JVision2.getMainFrame().getPaletteOrientation() == orientation;
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();
			JVision2.getMainFrame().setSeriesPaletteOrientation(orientation);
			return true;
		}
	}

	@Override
	public List<PAction> getActions() {
		List<PAction> actions = new ArrayList<>();
		for(Modes.PaletteOrientation orientation : Modes.PaletteOrientation.values()) {
			actions.add(new SeriesPaletteOrientationAction(orientation));
		}
		// The submenu gets a copy made before it is added, so its own children never include the
		// submenu itself.
		actions.add(new SeriesPaletteOrientationSelectionAction(new ArrayList<>(actions)));
		return actions;
	}

	/**
	 * Icon file name built from the constant's name, matching the pattern of the message keys.
	 */
	private String getIconImpl(Modes.PaletteOrientation orientation) {
		return "SeriesPaletteOrientation_" + orientation.name() + ".svg"; //$NON-NLS-1$//$NON-NLS-2$
	}

}
