package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;

public interface IHangingDefinition {
	/**
	 * Appends a new snapshot at the end of the list.
	 *
	 * @return the appended snapshot definition.
	 */
	ISnapshotDefinition appendNewSnapshot(String name);

	void appendSnapshot(ISnapshotDefinition snapshotDefinition);

	/**
	 * The valid range of insertIndex is set by the implementing class.
	 */
	void insertSnapshot(int insertIndex, ISnapshotDefinition insertSnapshot);

	/**
	 * @param snapShotIndex the index of the snapshot
	 * @return the snapshot definition at the given index.
	 */
	ISnapshotDefinition getSnapshot(int snapShotIndex);

	ISnapshotDefinition[] snapshots();

	/**
	 * @return <code>true</code>, if ok
	 */
	boolean removeSnapshot(ISnapshotDefinition snapshot);
}
