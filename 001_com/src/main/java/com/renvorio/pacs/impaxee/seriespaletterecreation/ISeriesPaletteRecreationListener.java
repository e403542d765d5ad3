/*
 * Callback asked to update views, registered under the extension point named by EXT_PT.
 */
package com.renvorio.pacs.impaxee.seriespaletterecreation;

public interface ISeriesPaletteRecreationListener {
	public static final String EXT_PT = "com.renvorio.pacs.impaxee.SeriesPaletteRecreationListener";

	public void updateViews();
}
