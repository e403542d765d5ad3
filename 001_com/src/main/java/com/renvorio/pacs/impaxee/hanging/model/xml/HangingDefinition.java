/*
 * Holds the ordered snapshots of a hanging definition behind IHangingDefinition. The copy
 * constructor and clone both run initFrom, which appends a new Snapshot constructed from each of
 * the source's snapshots. The interface methods that take an ISnapshotDefinition act only on
 * Snapshot instances and ignore any other implementation.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.List;

public class HangingDefinition extends AbstractIntermediateXMLElement implements IHangingDefinition {

	private List<Snapshot> snapshots = new ArrayList<Snapshot>();

	public HangingDefinition() {
		super();
	}

	public HangingDefinition(final IHangingDefinition otherHangingDefinition) {
		super();
		initFrom(otherHangingDefinition);
	}

	public void addSnapshot(final Snapshot snapshot) {
		if (snapshot != null) {
			snapshots.add(snapshot);
		}
	}

	@Override
	public Snapshot getSnapshot(int index) {
		if (index >= 0 && index < snapshots.size()) {
			return snapshots.get(index);
		}
		return null;
	}

	@Override
	public Snapshot[] snapshots() {
		return snapshots.toArray(new Snapshot[snapshots.size()]);
	}

	public void clearSnapshots() {
		snapshots.clear();
	}

	public Snapshot snapshotForName(final String name) {
		Snapshot ret = null;
		// Returns the first snapshot whose name equals the argument exactly, or null for a null
		// name or no match.
		if (snapshots != null && name != null) {
			for (Snapshot ss : snapshots) {
				if (ss.getName().equals(name)) {
					ret = ss;
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public HangingDefinition clone() {
		HangingDefinition clone = new HangingDefinition();
		clone.initFrom(this);
		return clone;
	}

	@Override
	public ISnapshotDefinition appendNewSnapshot(String name) {
		Snapshot snapshot = new Snapshot(name);
		addSnapshot(snapshot);
		// The snapshot is added before its layout and conditional hanging are set; since the same
		// object is stored, the list and the caller both see it fully set up.
		snapshot.setLayout(new Layout());
		snapshot.setConditionalHanging(new ConditionalHanging());
		return snapshot;
	}

	@Override
	public void appendSnapshot(ISnapshotDefinition snapshotDefinition) {
		if(snapshotDefinition instanceof Snapshot) {
			addSnapshot((Snapshot)snapshotDefinition);
		}
	}

	@Override
	public void insertSnapshot(int pos, ISnapshotDefinition snapshotDefinition) {
		if (snapshotDefinition instanceof Snapshot) {
			// A position outside 0 to size-1 appends at the end; for example, with three
			// snapshots, positions 3 and -1 both append.
			if(pos >= 0 && pos < snapshots.size()) {
				snapshots.add(pos, (Snapshot)snapshotDefinition);
			} else {
				snapshots.add((Snapshot)snapshotDefinition);
			}
		}
	}

	@Override
	public boolean removeSnapshot(ISnapshotDefinition snapshotDefinition) {
		// Removal uses equals on the stored snapshots and reports whether one was removed.
		return snapshots.remove(snapshotDefinition);
	}
		
	private void initFrom(final IHangingDefinition otherHangingDefinition) {
		for (ISnapshotDefinition snapshot : otherHangingDefinition.snapshots()) {
			addSnapshot(new Snapshot(snapshot));
		}
	}

}
