/*
 * Immutable value pairing a plane's image information with its navigation index and visual, as
 * given to the constructor. Each getter returns the stored reference unchanged.
 */
package com.renvorio.pacs.impaxee.sync;

import com.dordarex.base.data.IImagePlaneInformation;
import com.dordarex.jvision.vis.Vis2;

/**
 * The sync position describes a {@link Vis2}, which is used as reference for
 * synchronization.
 */
public class SynchronizationPosition implements ISynchronizationPosition {

	private final IImagePlaneInformation imagePlaneInformation;
	private final int navigationIndex;
	private final Vis2 visual;

	public SynchronizationPosition(
			IImagePlaneInformation imagePlaneInformation,
			int navigationIndex,
			Vis2 visual) {
		this.imagePlaneInformation = imagePlaneInformation;
		this.navigationIndex = navigationIndex;
		this.visual = visual;
	}

	@Override
	public IImagePlaneInformation getImageInformation() {
		return imagePlaneInformation;
	}

	@Override
	public int getNavigationIndex() {
		return navigationIndex;
	}

	@Override
	public Vis2 getVisual() {
		return visual;
	}

}
