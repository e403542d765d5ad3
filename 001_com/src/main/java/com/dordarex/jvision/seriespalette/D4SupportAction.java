/*
 * Toggles the D4Support config flag through the superclass. When that succeeds, it re-applies the
 * FULL manual split-and-sort preset across the active hanging's display sets and re-hangs. The
 * action is offered only outside the CD viewer and when handleNormal4DSeries is enabled.
 */
package com.dordarex.jvision.seriespalette;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.ConfigBooleanAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.splitsort.model.ManualSplitAndSortPresetsType;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.impaxee.splitsort.registry.SplitSortRegistry;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;

public class D4SupportAction extends ConfigBooleanAbstractPAction {

	public static final String ID = "4D_SUPPORT";

	public D4SupportAction() {
		super(Config.impaxee.jvision.SEQPANEL.D4Support.getKey(), "4d_support.svg");
	}

	@Override
	public String getCaption() {
		return "4D";
	}

	@Override
	public String getGroupName() {
		return HANGINGS_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("SeriesPaletteActions.4DSupport.ToolTip");
	}

	@Override
	public boolean isAvailable() {
		return !Product.isCDViewer() && Config.impaxee.jvision.SORTSPLIT.handleNormal4DSeries.get();
	}

	@Override
	public boolean perform(Component uiComponent) {
		// When super.perform returns false, or there is no active hanging, nothing beyond the
		// config toggle happens.
		boolean result = super.perform(uiComponent);

		// apply the full split and sort preset to the studies of the active hanging
		if (result) {
			SplitAndSort splitAndSort = SplitSortRegistry.getInstance().getSplitAndSort();
			IHanging activeHanging = DataSelectionManager.getInstance().getActiveHanging();
			if (activeHanging != null) {
				IDisplaySet[] dss = activeHanging.getSplitAndSortRuntime().getDisplaySets();
				String studyKey = "";
				// The preset is applied to the first display set of each run of adjacent display
				// sets sharing a study key. The key is compared only with the previous display
				// set, so a study whose display sets are not adjacent gets the preset again.
				for (IDisplaySet ds : dss) {
					if (!ds.getStudy().getKey().equals(studyKey)) {
						ManualSplitAndSortPresetsType.FULL.applyManualSplitAndSort(ds, splitAndSort);
						studyKey = ds.getStudy().getKey();
					}
				}
				// Runs once, after every preset has been applied, not once per display set.
				DataSelectionManager.getInstance().reHangup();
			}
		}

		return result;
	}

}
