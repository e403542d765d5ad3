/*
 * Maps a step kind to its relative move event factory, so callers build a move of stepCount images
 * or of stepCount screenfuls through one call.
 */
package com.renvorio.pacs.impaxee.navigation;

import com.dordarex.jvision.vis.event.VisNavigationEvent;

public enum RelativeNavigationStep {

	SINGLE_IMAGE {
		@Override
		public VisNavigationEvent createVisNavigationEvent(int stepCount) {
			return VisNavigationEvent.createRelativeMoveEvent(stepCount);
		}
	},
	SCREENWISE {
		@Override
		public VisNavigationEvent createVisNavigationEvent(int stepCount) {
			return VisNavigationEvent.createRelativeScreenwiseMoveEvent(stepCount);
		}
	};

	public abstract VisNavigationEvent createVisNavigationEvent(int stepCount);

}
