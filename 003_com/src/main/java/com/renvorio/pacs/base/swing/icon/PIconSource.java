/*
 * Names an icon source and supplies the settings used to render it.
 */
package com.renvorio.pacs.base.swing.icon;

public interface PIconSource {

	public String getIconName();
	
	PIconSettings getSettings();

}
