/*
 * Routes navigation events from a master display into the shared synchronization position.
 * Relative moves go through the manager's position search and pass the event value as step count.
 * Any other move updates the master first, rebuilds the shared offset from it, and then brings
 * every other enabled display to that position.
 */
package com.renvorio.pacs.impaxee.sync;

import com.renvorio.pacs.impaxee.navigation.RelativeNavigationStep;
import com.dordarex.jvision.vis.event.IVisNavigationEventHandler;
import com.dordarex.jvision.vis.event.VisNavigationEvent;

import java.util.List;
import java.util.stream.Collectors;

class SynchronizationVisNavigationEventHandler implements IVisNavigationEventHandler {

	private final DisplaySynchronizationManager masterSyncManager;
	private final List<DisplaySynchronizationManager> enabledDisplaySynchronizationManagers;

	SynchronizationVisNavigationEventHandler(DisplaySynchronizationManager masterSyncManager) {
		this.masterSyncManager = masterSyncManager;
		// A snapshot taken once, at construction, of the displays that were synchronized at that
		// time.
		enabledDisplaySynchronizationManagers = SynchronizationManager.getInstance()
				.getEnabledDisplaySynchronizationManagers()
				.collect(Collectors.toList());
	}

	@Override
	public boolean handleNavigationEvent(VisNavigationEvent event) {
		final SynchronizationManager globalSyncManager = SynchronizationManager.getInstance();

		VisNavigationEvent.MoveEvent moveEvent = event.getMoveEvent();
		if (VisNavigationEvent.MoveEvent.RELATIVE == moveEvent) {
			globalSyncManager.moveCurrentSynchronizationPosition(masterSyncManager, enabledDisplaySynchronizationManagers, RelativeNavigationStep.SINGLE_IMAGE, event.getValue());
		} else if (VisNavigationEvent.MoveEvent.RELATIVE_SCREENWISE == moveEvent) {
			globalSyncManager.moveCurrentSynchronizationPosition(masterSyncManager, enabledDisplaySynchronizationManagers, RelativeNavigationStep.SCREENWISE, event.getValue());
		} else {
			// The master must move first, because the shared offset is rebuilt from its new
			// navigation index before the other displays follow it.
			masterSyncManager.updateNavigationAndSynchronizationPositionsForAbsoluteNavigation(event);
			globalSyncManager.setCurrentSynchronizationPositionOffsetBasedOn(masterSyncManager);

			for (DisplaySynchronizationManager displaySyncManager : enabledDisplaySynchronizationManagers) {
				if (displaySyncManager != masterSyncManager) {
					displaySyncManager.synchronizeWithCurrentSynchronizationPosition();
				}
			}
		}

		// Always reports the event as handled, including when the relative move found no new
		// position.
		return true;
	}
}
