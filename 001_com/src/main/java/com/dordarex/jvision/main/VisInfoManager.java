/*
 * Static accessors for the caption of the density-value action, which is looked up under
 * "DENSITY_VALUES" once, when the class initializes.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.dordarex.jvision.toptoolbar.DensityValuesGroup;

public class VisInfoManager {
	
	private static DensityValuesGroup.DensityValueAction action = ((DensityValuesGroup) PActionRegistry.getAction("DENSITY_VALUES")).getDensityAction();
	
	public static void setVisInfoText(String text) {
		action.setText(text);
	}
	
	public static String getVisInfoText() {
		return action.getCaption();
	}
}
