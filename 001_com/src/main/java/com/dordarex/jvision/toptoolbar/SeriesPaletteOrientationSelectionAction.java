/*
 * Submenu action that offers the given actions as an exclusive choice. It is reported as
 * unavailable when the product runs as the reduced version, and it is shown under the general
 * group with a fixed ID.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;

import java.util.List;

public class SeriesPaletteOrientationSelectionAction extends CompoundAbstractPAction {

	public static final String ID = "SERIES_PALETTE_ORIENTATION_SELECTION";

	public SeriesPaletteOrientationSelectionAction(List<PAction> actions) {
		// The list is passed straight to init; the provider hands in a copy made before this
		// action was added to it.
		init(actions);
	}

	@Override
	public boolean isAvailable() {
		return !Product.isReducedVersion();
	}

	@Override
	public String getGroupName() {
		return GENERAL_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getCaption() {
		return Messages.getString("SeriesPaletteOrientation");
	}

	@Override
	public ActionType getActionType() {
		return ActionType.SubmenuExclusive;
	}
}
