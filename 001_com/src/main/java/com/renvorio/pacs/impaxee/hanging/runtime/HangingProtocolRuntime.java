/*
 * Abstract base for a running hanging protocol whose snapshots are held by a
 * HangingDefinitionRuntime given through setHangingDefinition. The snapshot model, created lazily
 * by getSnapshotModel, forwards list operations to that definition, calls save() directly or
 * through afterUpdate, and fires add, remove and update events. When display sets are removed,
 * every snapshot layout drops its references to them, and an int set of display-set IDs records
 * which display sets were marked as loaded. setHangingDefinition must be called before the
 * snapshot model or displaySetsRemoved is used, because both read the definition without a null
 * check.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.data.shared.primitives.IntHashSet;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.impl.AbstractHangingSnapshotModel;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.snapshot.SnapshotUtil;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;

import java.util.List;

/**
 * This class represents a hanging protocol runtime object.
 *
 */
public abstract class HangingProtocolRuntime extends AbstractHangingRuntime {

	/** The hanging definition runtime holding the snapshots of this hanging protocol **/
	private HangingDefinitionRuntime hangingDefinition;
	protected Integer priority;
	/**
	 * Created on the first getSnapshotModel call and reused after that.
	 */
	protected IHanging.SnapshotModel snapshotModel;
	/**
	 * Snapshot model backed by the hanging definition; every change is persisted through save()
	 * and reported to listeners.
	 */
	private class MySnapshotModel extends AbstractHangingSnapshotModel {

		@Override
		public void add(AbstractSnapshotRuntime snapshot) {
			// Snapshots of any other type are ignored: nothing is added and no event fires.
			if (snapshot instanceof HangingProtocolSnapshotRuntime) {
				((HangingProtocolSnapshotRuntime)snapshot).setUseRuntimeForSave(true);
				hangingDefinition.addSnapshot((HangingProtocolSnapshotRuntime)snapshot);
				// The snapshot is already in the definition when afterUpdate runs, so a subclass
				// that returns false causes it to be removed again with no add event; the default
				// hook saves and returns true.
				if (!afterUpdate((HangingProtocolSnapshotRuntime)snapshot)) {
					hangingDefinition.removeSnapshot((HangingProtocolSnapshotRuntime)snapshot);
				} else {
					// The editor's OK rebuilds the snapshots from its copy: the event hands on the one
					// the definition now holds, its captured display sets applied as newInstance left
					// them.
					HangingProtocolSnapshotRuntime added =
							hangingDefinition.getSnapshot(hangingDefinition.getSnapshotCount() - 1);
					added.setHangingApplied(true);
					// The index is count - 1, the same position the snapshot was read from just
					// above.
					fireAddEvent(hangingDefinition.getSnapshotCount() - 1, added);
				}
			}
		}

		@Override
		public void delete(int position) {
			// An out-of-range position skips the deletion, but save and the remove event still run
			// with that position.
			if (position >= 0 && position < hangingDefinition.getSnapshotCount()) {
				hangingDefinition.deleteSnapshot(position);
			}
			save();
			fireRemoveEvent(position);
		}

		@Override
		public int indexOf(AbstractSnapshotRuntime snapshot) {
			return hangingDefinition.indexOf(snapshot);
		}

		@Override
		public AbstractSnapshotRuntime get(int position) {
			return hangingDefinition.getSnapshot(position);
		}

		@Override
		public AbstractSnapshotRuntime get(String snapshotName) {
			return hangingDefinition.snapshotForName(snapshotName);
		}

		@Override
		public void insertAt(int position, AbstractSnapshotRuntime snapshot) {
			if (snapshot instanceof HangingProtocolSnapshotRuntime) {
				hangingDefinition.insertSnapshotAt(position, (HangingProtocolSnapshotRuntime) snapshot);
				save();
				fireAddEvent(position, snapshot);
			}
		}

		@Override
		public HangingProtocolSnapshotRuntime newInstance() {
			// The name comes from SnapshotUtil, which looks at this protocol, and capture records
			// the current state; the new snapshot is not placed in the definition, so a caller has
			// to pass it to add or insertAt.
			HangingProtocolSnapshotRuntime snapshot = new HangingProtocolSnapshotRuntime(SnapshotUtil.findNextSnapshotName(HangingProtocolRuntime.this), getHangingDefinition());
			snapshot.capture();
			snapshot.setHangingApplied(true);
			return snapshot;
		}

		@Override
		public AbstractSnapshotRuntime remove(int position) {
			// Read before delete, which drops it from the definition; delete already saves, so a
			// remove saves twice.
			AbstractSnapshotRuntime snapshot = get(position);
			delete(position);
			save();
			return snapshot;
		}

		@Override
		public int size() {
			return hangingDefinition.getSnapshotCount();
		}

		@Override
		public void update(int position) {
			// The cast assumes the snapshot at this position is a HangingProtocolSnapshotRuntime.
			HangingProtocolSnapshotRuntime s = (HangingProtocolSnapshotRuntime)get(position);
			s.capture();
			// If afterUpdate reports failure, the snapshot stays in the list but is flagged to
			// clear its cached display sets after first use; the update event fires in both cases.
			if (!afterUpdate(s)) {
				s.setClearCachedDSAfterFirstUse(true);
			}
			fireUpdateEvent(position);
		}

	}

	protected Boolean active = Boolean.TRUE;
	/**
	 * Stays null until the first markDisplaySetAsLoaded call, and while it is null
	 * isDisplaySetAlreadyUsed returns false for every display set.
	 */
	private IntHashSet usedDisplaySets = null;

	protected HangingProtocolRuntime() {
		super();
	}

	public HangingProtocolRuntime(final String name) {
		super(name);
	}

	public abstract void ensurePriorsLoaded();

	public HangingDefinitionRuntime getHangingDefinition() {
		return hangingDefinition;
	}

	public Integer getPriority() {
		return priority;
	}

	@Override
	public void onSnapshotAction() {
		// do nothing, snapshots are stored internally
	}

	@Override
	public IHanging.SnapshotModel getSnapshotModel() {
		if (snapshotModel == null) {
			snapshotModel = new MySnapshotModel();
		}
		return snapshotModel;
	}


	public Boolean getActive() {
		return active;
	}

	/**
	 * Saves the running hanging protocol.
	 */
	abstract boolean save();

	public void setActive(final Boolean active) {
		this.active = active;
	}

	public final void setHangingDefinition(final HangingDefinitionRuntime hangingDefinition) {
		this.hangingDefinition = hangingDefinition;
	}

	public final void setPriority(final Integer priority) {
		this.priority = priority;
	}

	@Override
	public String toString() {
		return getVisibleName();
	}


	@Override
	public void displaySetAdded(IPatientRepresentation pd, List<IDisplaySet> result, SplitAndSortChangeType changeType) {
		// Nothing to do
	}

	@Override
	public void displaySetsRemoved(IDisplaySet[] removed, SplitAndSortChangeType changeType) {
		// Matching is by identity (==), so only the very display set objects passed in are
		// cleared; an equal but distinct object is left in place.
		for (HangingProtocolSnapshotRuntime snapshot: hangingDefinition.snapshots()) {
			if (snapshot.getLayout() != null) {
				for (ScreenLayoutRuntime screenLayoutRuntime: snapshot.getLayout().screenLayouts()) {
					for (DisplayLayoutRuntime displayLayoutRuntime: screenLayoutRuntime.displayLayouts()) {
						for (IDisplaySet displaySet: removed) {
							if (displayLayoutRuntime.getDisplaySet() == displaySet) {
								displayLayoutRuntime.setDisplaySet(null);
							}
						}
					}
				}
			}
		}
	}

	public boolean isDisplaySetAlreadyUsed(final IDisplaySet ds) {
		if (usedDisplaySets == null) {
			return false;
		}
		return usedDisplaySets.contains(ds.getID());
	}

	/**
	 * Default hook: the result of save is ignored and true is returned, so callers keep the
	 * snapshot; subclasses can override it to reject one.
	 */
	protected boolean afterUpdate(HangingProtocolSnapshotRuntime snapshotRuntime) {
		save();
		return true;
	}

	/**
	 * Only the ID is stored, so two display sets with the same ID count as one used display set.
	 */
	public void markDisplaySetAsLoaded(final IDisplaySet ds) {
		if (usedDisplaySets == null) {
			usedDisplaySets = new IntHashSet(32);
		}
		usedDisplaySets.add(ds.getID());
	}

}
