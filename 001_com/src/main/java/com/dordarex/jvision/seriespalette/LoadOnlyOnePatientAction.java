/*
 * Toolbar toggle for the LoadOnlyOnePatient config flag, shown in the series palette.
 * ComparePatientsAction switches it off and back on around compare mode. It is hidden in the CD
 * viewer, and its caption is its tooltip text.
 */
package com.dordarex.jvision.seriespalette;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.ConfigBooleanAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;

@SuppressWarnings("deprecation")
public class LoadOnlyOnePatientAction extends ConfigBooleanAbstractPAction {

	/**
	 * Registry key that SeriesPalette and ComparePatientsAction use to look this action up.
	 */
	public static final String ID = "LOAD_ONLY_ONE_PATIENT";

	public LoadOnlyOnePatientAction() {
		super(Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.getKey(), "study_mode_1.svg");
	}

	@Override
	public String getCaption() {
		return getToolTipText();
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
		return Messages.getString("SeriesPaletteActions.loadOnlyOnePatient.ToolTip");
	}

	@Override
	public boolean isAvailable() {
		return !Product.isCDViewer();
	}
}
