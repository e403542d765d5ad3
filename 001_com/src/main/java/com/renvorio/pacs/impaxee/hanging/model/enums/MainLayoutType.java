/*
 * Lists the three main display layout types, each with an integer id and a string id. The integer
 * ids do not follow declaration order: film is 2 and stripe is 1. Callers map a stored mode back
 * with getMainLayoutTypeForMode and build a fresh display layout object with getNewLytDisplay.
 */
package com.renvorio.pacs.impaxee.hanging.model.enums;

import com.dordarex.jvision.vis.layout.LytDisplay;
import com.dordarex.jvision.vis.layout.LytDisplayFilm;
import com.dordarex.jvision.vis.layout.LytDisplayStripe;
import com.dordarex.jvision.vis.layout.LytDisplayVariable;

public enum MainLayoutType {

	variable(0, "variable"), film(2, "film"), stripe(1, "stripe");

	private final int intID;
	private final String stringID;

	private MainLayoutType(int intID, String stringID) {
		this.intID = intID;
		this.stringID = stringID;
	}

	/**
	 * Scans every constant; any mode other than 0, 1 or 2 returns null.
	 */
	public static MainLayoutType getMainLayoutTypeForMode(int mode) {
		for (MainLayoutType mainLayoutType : MainLayoutType.values()) {
			if (mainLayoutType.intID == mode) {
				return mainLayoutType;
			}
		}
		return null;
	}

	/**
	 * Creates a new instance on each call, so callers do not share display objects.
	 */
	public LytDisplay getNewLytDisplay() {
		if (this == variable) {
			return new LytDisplayVariable();
		} else if (this == stripe) {
			return new LytDisplayStripe();
		} else if (this == film) {
			return new LytDisplayFilm();
		} else {
			return null;
		}
	}

	public int getIntID() {
		return intID;
	}

	public String getStringID() {
		return stringID;
	}

}
