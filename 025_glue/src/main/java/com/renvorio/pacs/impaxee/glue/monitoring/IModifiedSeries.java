/*
 * Common view of a modified entry in the reload dialog: an icon, its states and a label, plus
 * shared icon sizes and an icon factory.
 */
package com.renvorio.pacs.impaxee.glue.monitoring;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;

import java.util.Collection;

import javax.swing.JComponent;

interface IModifiedSeries {

	int UNSCALED_ICON_SIZE = 32;
	int ICON_SIZE = GUI.getScaledDiagnosticInt(UNSCALED_ICON_SIZE);
	IAIconFactory ICON_FACTORY = IAIconFactory.createImageAreaIconFactory(UNSCALED_ICON_SIZE);

	JComponent getIcon();

	Collection<ModifiedSeriesState> getStates();

	String getDescription();

}
