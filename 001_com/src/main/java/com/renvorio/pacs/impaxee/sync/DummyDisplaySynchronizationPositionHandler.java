/*
 * Singleton position handler that does nothing: both factory methods and getImageFrames return
 * null, and isReferencePosition always returns false.
 */
package com.renvorio.pacs.impaxee.sync;

import com.renvorio.pacs.impaxee.navigation.RelativeNavigationStep;
import com.dordarex.jvision.vis.Vis2;

enum DummyDisplaySynchronizationPositionHandler
		implements IDisplaySynchronizationPositionHandler {

	INSTANCE;

	@Override
	public ISynchronizableImageFrames getImageFrames() {
		return null;
	}

	@Override
	public ISynchronizationPosition createSynchronizationPosition(
			int navigationIndex) {
		return null;
	}

	@Override
	public ISynchronizationPosition createSynchronizationPosition(
			int baseNavigationIndex, RelativeNavigationStep stepSize,
			int stepCount) {
		return null;
	}

	@Override
	public int getMaximumSynchronizationPositionIndex() {
		// Reports no upper bound, so no navigation index is ruled out by range checks against this
		// handler.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isReferencePosition(Vis2 visual) {
		return false;
	}

}
