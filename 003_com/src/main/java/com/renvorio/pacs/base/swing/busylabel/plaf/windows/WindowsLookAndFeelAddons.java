/*
 * Windows addons that keep the basic behaviour and only add two public visual style name
 * constants.
 */
package com.renvorio.pacs.base.swing.busylabel.plaf.windows;

import com.renvorio.pacs.base.swing.busylabel.plaf.basic.BasicLookAndFeelAddons;

public class WindowsLookAndFeelAddons extends BasicLookAndFeelAddons {

	public static final String HOMESTEAD_VISUAL_STYLE = "HomeStead";
	public static final String SILVER_VISUAL_STYLE = "Metallic";
}
