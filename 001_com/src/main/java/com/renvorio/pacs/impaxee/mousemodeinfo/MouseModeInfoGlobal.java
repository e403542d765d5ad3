/*
 * Holds one shared mouse mode info, created eagerly when the class loads and reached through
 * getInstance, that always allows navigation.
 */
package com.renvorio.pacs.impaxee.mousemodeinfo;

import com.dordarex.jvision.main.AbstractMouseModeInfo;

public class MouseModeInfoGlobal extends AbstractMouseModeInfo {

	private static final MouseModeInfoGlobal instance = new MouseModeInfoGlobal();

	public static MouseModeInfoGlobal getInstance() {
		return instance;
	}

	@Override
	public boolean isNavigationAllowed() {
		return true;
	}
}
