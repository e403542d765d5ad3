/*
 * Tracks a group of linked presentation objects in two lists: allElements holds every member,
 * syncedElements the subset currently following each other's edits. add puts an element in both,
 * deactivateSynchronization removes it only from the synced subset, and activateSynchronization
 * brings it back. Iteration walks only the synced subset, and once the list has members its mode
 * cannot change.
 */
package com.dordarex.jvision.overlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Convenience class to store (and synchronize) synchronization list.
 *
 *
 */
class SyncablePresentationObjectList implements Iterable<SyncablePresentationObject> {

	private final List<SyncablePresentationObject> allElements;
	private final List<SyncablePresentationObject> syncedElements;
	private OverlaySynchronizationMode mode;

	SyncablePresentationObjectList(OverlaySynchronizationMode mode) {
		if (mode == null) {
			throw new IllegalArgumentException("No synchronization mode given.");
		}

		this.allElements = new ArrayList<>();
		this.syncedElements = new ArrayList<>();
		this.mode = mode;
	}

	@Override
	public Iterator<SyncablePresentationObject> iterator() {
		// Callers looping over this list therefore reach only actively synchronized objects.
		return syncedElements.iterator();
	}

	List<SyncablePresentationObject> getAllElements() {
		// shallow copy cache list
		return new ArrayList<>(allElements);
	}

	void remove(SyncablePresentationObject element) {
		allElements.remove(element);
		syncedElements.remove(element);

		// Less than two objects => delete list
		if (getTotalSize() < 2) {
			allElements.clear();
			syncedElements.clear();
		}
	}

	void add(SyncablePresentationObject element) {
		allElements.add(element);
		syncedElements.add(element);
	}

	void activateSynchronization(SyncablePresentationObject element) {
		if (this.allElements.contains(element) && !syncedElements.contains(element)) {
			// Before rejoining, the element's points are reset to match the first synced element;
			// with no synced element nothing is reset.
			if (!this.syncedElements.isEmpty()) {
				mode.resetOverlayPoints(syncedElements.get(0), element);
			}
			syncedElements.add(element);
		}
	}

	void deactivateSynchronization(SyncablePresentationObject element) {
		syncedElements.remove(element);
	}

	boolean contains(SyncablePresentationObject element) {
		return allElements.contains(element);
	}

	boolean isSynchronizationActive(SyncablePresentationObject element) {
		return syncedElements.contains(element);
	}

	int getTotalSize() {
		return allElements.size();
	}

	OverlaySynchronizationMode getMode() {
		return mode;
	}

	void setMode(OverlaySynchronizationMode mode) throws IllegalArgumentException {
		if (mode == null) {
			throw new IllegalArgumentException("No synchronization mode given.");
		} else if (mode != this.mode && getTotalSize() > 0) {
			throw new IllegalArgumentException("Synchronization mode mismatch (expected: " + mode + ", was: " + this.mode + ")");
		}

		this.mode = mode;
	}
}
