/*
 * Defines the three kinds of series change, each with an icon and a tooltip that are loaded once,
 * when the constants are created.
 */
package com.renvorio.pacs.impaxee.glue.monitoring;

import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.impaxee.glue.cycling.Messages;

enum ModifiedSeriesState {
	ADDED, CHANGED, REMOVED;

	private final PIcon icon;
	private final String toolTipText;

	private ModifiedSeriesState() {
		// The constant's name picks both the SVG resource and the message key.
		icon = IModifiedSeries.ICON_FACTORY.loadIcon(ModifiedSeriesContainer.class, "images_"+name()+".svg");

		toolTipText = Messages.getString("ModifiedSeriesState."+name()+".ToolTip");
	}

	PIcon getIcon() {
		return icon;
	}
	
	String getToolTipText() {
		return toolTipText;
	}
}
