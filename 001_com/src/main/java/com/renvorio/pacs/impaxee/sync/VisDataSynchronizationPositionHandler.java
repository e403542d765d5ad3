/*
 * Adapts a VisDisplay2 to the synchronization position interface by turning navigation indices
 * into positions over the display's vis data. Relative moves become an absolute index, adjusted
 * near the end of the list, and then go through the single-index factory, which returns null when
 * the display has no vis at that index.
 */
package com.renvorio.pacs.impaxee.sync;

import com.renvorio.pacs.impaxee.navigation.RelativeNavigationStep;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

class VisDataSynchronizationPositionHandler implements IDisplaySynchronizationPositionHandler {

	private final VisDisplay2 display;

	VisDataSynchronizationPositionHandler(VisDisplay2 display) {
		this.display = display;
	}

	@Override
	public ISynchronizableImageFrames getImageFrames() {
		return display.getData().getCurrentRun();
	}

	@Override
	public ISynchronizationPosition createSynchronizationPosition(int navigationIndex) {
		VisData visData = display.getVis(navigationIndex);
		if (visData == null) {
			return null;
		}
		return new VisDataSynchronizationPosition(visData, navigationIndex);
	}

	@Override
	public ISynchronizationPosition createSynchronizationPosition(int baseNavigationIndex,
			RelativeNavigationStep stepSize, int stepCount) {
		int visDataCount = display.getVisCount();
		int visViewCount = display.getVisViewCount();

		int offset = stepCount;
		// Screenwise steps move by whole screens of views, so 2 steps with 4 views give an offset
		// of 8.
		if (stepSize == RelativeNavigationStep.SCREENWISE)
			offset *= visViewCount;

		int targetIndex = baseNavigationIndex + offset;

		// If move one take care not to set the next step to the last if the last
		// page is visible because of filling up the screen.
		if (offset < 0 && targetIndex < visDataCount - 1 && targetIndex >= visDataCount - visViewCount) {
			// With 10 vis and 4 views, a backward move landing on 7 (between 6 and 8) becomes 5,
			// which leaves the filled-up last screen.
			targetIndex = visDataCount - visViewCount - 1;
		}

		return createSynchronizationPosition(targetIndex);
	}

	@Override
	public int getMaximumSynchronizationPositionIndex() {
		// Highest start index whose screen still fits fully, so 10 vis with 4 views gives 6.
		return display.getVisCount() - display.getVisViewCount();
	}

	@Override
	public boolean isReferencePosition(Vis2 visual) {
		ISynchronizationPosition referencePosition = display.getSynchronizationManager().getReferencePosition();
		return referencePosition != null && referencePosition.getVisual() == visual;
	}

}
