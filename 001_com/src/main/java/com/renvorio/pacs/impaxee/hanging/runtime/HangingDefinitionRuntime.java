/*
 * Runtime counterpart of a hanging definition. It keeps the XML definition as its delegate, plus
 * an ordered, editable list of snapshot runtimes tied back to this object and to the owning
 * protocol runtime. It is built from XML snapshots or copied from another runtime. After that it
 * supports appending, inserting, removing and lookup by index or name. Out-of-range indexes give
 * null or an append instead of an exception.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingDefinition;
import com.renvorio.pacs.impaxee.hanging.model.xml.IHangingDefinition;
import com.renvorio.pacs.impaxee.hanging.model.xml.Snapshot;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;

import java.util.ArrayList;
import java.util.List;

public class HangingDefinitionRuntime extends AbstractRuntime<HangingDefinition> implements IHangingDefinition {

	private HangingProtocolRuntime hangingProtocolRuntime;

	private List<HangingProtocolSnapshotRuntime> snapshots = new ArrayList<>(1);


	public HangingDefinitionRuntime(HangingDefinition hangingDefinition, HangingProtocolRuntime hangingProtocolRuntime) {

		this(hangingProtocolRuntime);

		this.setDelegate(hangingDefinition);
		
		// A null definition or a null snapshot array leaves the list empty.
		if (hangingDefinition != null && hangingDefinition.snapshots() != null) {
			for (Snapshot snapshot : hangingDefinition.snapshots()) {
				this.addSnapshot(new HangingProtocolSnapshotRuntime(snapshot, this));
			}
		}
	}

	public HangingDefinitionRuntime(HangingDefinitionRuntime hangingDefinitionRuntime, HangingProtocolRuntime hangingProtocolRuntime) {
		this(hangingProtocolRuntime);

		this.setDelegate(hangingDefinitionRuntime.getDelegate());
		
		for (HangingProtocolSnapshotRuntime snapshot : hangingDefinitionRuntime.snapshots()) {
			
			// Snapshots flagged to save from runtime are copied with their runtime state; the
			// others are rebuilt from their XML delegate, so only that content carries over.
			if( snapshot.getUseRuntimeForSave()) {
				this.addSnapshot(new HangingProtocolSnapshotRuntime(snapshot, this));
			}
			else {
				this.addSnapshot(new HangingProtocolSnapshotRuntime(snapshot.getDelegate(), this));
			}
		}
	}

	private HangingDefinitionRuntime(HangingProtocolRuntime hangingProtocolRuntime) {
		this.hangingProtocolRuntime = hangingProtocolRuntime;
	}

	/**
	 * Null snapshots are skipped without error.
	 */
	public final void addSnapshot(HangingProtocolSnapshotRuntime snapshot) {
		if(snapshot != null) {
			this.snapshots.add(snapshot);
		}
	}

	@Override
	public ISnapshotDefinition appendNewSnapshot(String name)
	{
		HangingProtocolSnapshotRuntime snapshot = new HangingProtocolSnapshotRuntime(name, this);
		
		// a new snapshot should never be cached
		snapshot.setCacheDisplaySets(false);
		// This flag makes the copy constructor clone the snapshot's runtime state instead of
		// rebuilding it from a delegate.
		snapshot.setUseRuntimeForSave(true);
		
		this.addSnapshot(snapshot);
		return snapshot;
	}
	
	@Override
	public void appendSnapshot(ISnapshotDefinition snapshotDefinition)
	{
		// Other ISnapshotDefinition implementations are ignored without error.
		if( snapshotDefinition instanceof HangingProtocolSnapshotRuntime)
		{
			this.addSnapshot((HangingProtocolSnapshotRuntime)snapshotDefinition);
		}
	}
	
	@Override
	public void insertSnapshot(int pos, ISnapshotDefinition snapshotDefinition)
	{
		if( snapshotDefinition instanceof HangingProtocolSnapshotRuntime)
		{
			// A negative position, or one equal to or past the size, appends. Example: with size 3
			// and pos 5, the snapshot lands at index 3.
			if ( pos >= 0 && pos < snapshots.size() ) {
				this.snapshots.add(pos, (HangingProtocolSnapshotRuntime)snapshotDefinition);
			} else {
				this.snapshots.add((HangingProtocolSnapshotRuntime)snapshotDefinition);
			}
		}
	}

	public HangingProtocolRuntime getHangingProtocolRuntime() {
		return this.hangingProtocolRuntime;
	}

	@Override
	public HangingProtocolSnapshotRuntime getSnapshot(int index) {
		if (index >= 0 && index < this.snapshots.size()) {
			return this.snapshots.get(index);
		}

		return null;
	}

	@Override
	public boolean removeSnapshot( ISnapshotDefinition snapshotDefinition) {
		// Matches by equals and returns false if the snapshot is absent.
		return snapshots.remove(snapshotDefinition);
	}
	
	public void setHangingProtocolRuntime(HangingProtocolRuntime hangingProtocolRuntime) {
		this.hangingProtocolRuntime = hangingProtocolRuntime;
	}

	/**
	 * If names repeat, the first match in list order wins; with no match, or a null name, the
	 * result is null.
	 */
	public HangingProtocolSnapshotRuntime snapshotForName(String name) {
		HangingProtocolSnapshotRuntime ret = null;

		if (this.snapshots != null && name != null) {
			for (HangingProtocolSnapshotRuntime ss : this.snapshots) {
				if (ss.getName().equals(name)) {
					ret = ss;
					break;
				}
			}
		}

		return ret;
	}

	@Override
	public HangingProtocolSnapshotRuntime[] snapshots() {
		// Returns a new array on each call, so changing the array leaves the list unchanged.
		return this.snapshots.toArray(new HangingProtocolSnapshotRuntime[this.snapshots.size()]);
	}

	public int getSnapshotCount(){
		return this.snapshots.size();
	}

	public HangingProtocolSnapshotRuntime deleteSnapshot(int position){
		if (position >=0 && position < this.snapshots.size()){
			return this.snapshots.remove(position);
		}
		return null;
	}

	public int indexOf(AbstractSnapshotRuntime snapshot){
		return this.snapshots.indexOf(snapshot);
	}

	public void insertSnapshotAt(int position, HangingProtocolSnapshotRuntime snapshot){
		// Example: with 2 snapshots, position -1 or 7 becomes 2 and appends, while 2 itself is
		// valid. Unlike addSnapshot, this method does not filter out null.
		if (position < 0 || position > this.snapshots.size()){
			position = this.snapshots.size();
		}
		this.snapshots.add(position, snapshot);
	}
}
