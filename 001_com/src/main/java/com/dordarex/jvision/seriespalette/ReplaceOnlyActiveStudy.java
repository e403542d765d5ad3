/*
 * Toolbar toggle bound to the NextSeqIntoLastMod config flag and placed last in the series palette
 * toolbar. Caption and tooltip share one localized string, and the action is hidden in the CD
 * viewer.
 */
package com.dordarex.jvision.seriespalette;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.ConfigBooleanAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;

public class ReplaceOnlyActiveStudy extends ConfigBooleanAbstractPAction {

	/**
	 * Registry key that SeriesPalette uses to fetch this action for its toolbar.
	 */
	public static final String ID = "REPLACE_ONLY_ACTIVE_STUDY";

	public ReplaceOnlyActiveStudy() {
		super(Config.impaxee.jvision.SEQPANEL.NextSeqIntoLastMod.getKey(), "replaceOnlyActiveStudy.svg") ;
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
		return Messages.getString("SeriesPaletteActions.replaceOnlyActiveStudy.ToolTip");
	}

	@Override
	public boolean isAvailable() {
		return !Product.isCDViewer();
	}
}
