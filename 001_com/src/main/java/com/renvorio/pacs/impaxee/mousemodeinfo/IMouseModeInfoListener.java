/*
 * Callbacks on sub-mode changes and hot-region inside/outside switches of an IMouseModeInfo.
 */
package com.renvorio.pacs.impaxee.mousemodeinfo;

public interface IMouseModeInfoListener {
	
	public void mouseModeChanged();

	public void hotregionOutsideModeChanged(boolean inside);

}
