/*
 * Position backed by a VisData. The navigation index is fixed at construction, while image
 * information and the visual are read from the data on each call. getCompatibleDisplaySets uses
 * only positions of this type.
 */
package com.renvorio.pacs.impaxee.sync;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;

/**
 * A position, which contains a reference to the {@link VisData} to be synchronized.
 */
class VisDataSynchronizationPosition implements ISynchronizationPosition {

	private final VisData data;
	private final int navigationIndex;

	VisDataSynchronizationPosition(VisData data, int navigationIndex) {
		this.data = data;
		this.navigationIndex = navigationIndex;
	}

	@Override
	public IImageInformation getImageInformation() {
		return data.getImageInformation();
	}

	@Override
	public int getNavigationIndex() {
		return navigationIndex;
	}

	@Override
	public Vis2 getVisual() {
		return data.getVisual();
	}
}
