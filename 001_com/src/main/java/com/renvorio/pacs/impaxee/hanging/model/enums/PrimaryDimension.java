/*
 * Offers the primary dimension choices for 4D data, default, time or space, each with a localized
 * description that is read once when the enum initializes.
 */
package com.renvorio.pacs.impaxee.hanging.model.enums;

import com.renvorio.pacs.impaxee.Messages;

public enum PrimaryDimension {
	DEFAULT(Messages.getString("DisplaySettingsPanel.4DDefault")), TIME(Messages.getString("DisplaySettingsPanel.4DTime")), //$NON-NLS-1$ //$NON-NLS-2$
	SPACE(Messages.getString("DisplaySettingsPanel.4DSpace")); //$NON-NLS-1$
	private String description;
	
	private PrimaryDimension(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
}
