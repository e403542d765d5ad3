/*
 * Stores the settings given at construction, so concrete icon sources only supply their name and
 * location.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import com.renvorio.pacs.base.swing.icon.PIconSettings;
import com.renvorio.pacs.base.swing.icon.PIconSource;

abstract class AbstractPIconSource implements PIconSource {

	private final PIconSettings settings;

	AbstractPIconSource(PIconSettings settings) {
		this.settings = settings;
	}

	@Override
	public PIconSettings getSettings() {
		return settings;
	}

}
