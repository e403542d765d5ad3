/*
 * Holds one split-and-sort change: the runtime it belongs to, the kind of change, and an ordered
 * list of add, remove and change items. Each getter scans the items in order and keeps those of
 * one kind. A null item list yields empty immutable collections; otherwise each call returns a new
 * mutable collection.
 */
package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SplitAndSortChangeSet {
	
	private final ISplitAndSortRuntime runtime;
	private final SplitAndSortChangeType type;
	/**
	 * Protected and not final, and it may be null; the getters check for null before every scan.
	 */
	protected List<SplitAndSortChangeSetItem> items;

	public SplitAndSortChangeSet(ISplitAndSortRuntime runtime, SplitAndSortChangeType type, List<SplitAndSortChangeSetItem> items) {
		this.runtime = runtime;
		this.type = type;
		this.items = items;
	}
	
	public ISplitAndSortRuntime getSplitAndSortRuntime() {
		return runtime;
	}
	
	public SplitAndSortChangeType getType() {
		return type;
	}

	public List<IDisplaySet> getDisplaySetsAdded() {
		if(items != null) {
			List<IDisplaySet> added = new ArrayList<>();
			for (SplitAndSortChangeSetItem item : items) {
				if(item.isAdded()) {
					added.add(item.getDisplaySet());
				}
			}
			return added;
		} else {
			return Collections.emptyList();
		}
	}

	public List<IDisplaySet> getDisplaySetsRemoved() {
		if(items != null) {
			List<IDisplaySet> removed = new ArrayList<>();
			for (SplitAndSortChangeSetItem item : items) {
				if(item.isRemoved()) {
					removed.add(item.getDisplaySet());
				}
			}
			return removed;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Maps old to new display set in item order through LinkedHashMap; if two change items share
	 * an old display set, the later one replaces the earlier value.
	 */
	public Map<IDisplaySet, IDisplaySet> getDisplaySetsChanged() {
		if(items != null) {
			Map<IDisplaySet, IDisplaySet> changed = new LinkedHashMap<>();
			for (SplitAndSortChangeSetItem item : items) {
				if(item.isChanged()) {
					changed.put(item.getOldDisplaySet(), item.getNewDisplaySet());
				}
			}
			return changed;
		} else {
			return Collections.emptyMap();
		}
	}
	
}
