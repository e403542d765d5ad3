/*
 * Describes one entry of a change set: a display set added, removed, or replaced by another. The
 * three factories are the only way to build an item, and each sets a fixed pair: add stores only
 * the new display set, remove only the old one, and change stores both.
 */
package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;

public class SplitAndSortChangeSetItem {

	private enum Type {ADD, REMOVE, CHANGE}
	
	private Type type;
	private IDisplaySet oldDisplaySet;
	private IDisplaySet newDisplaySet;

	private SplitAndSortChangeSetItem(Type type, IDisplaySet oldDisplaySet, IDisplaySet newDisplaySet) {
		this.type = type;
		this.oldDisplaySet = oldDisplaySet;
		this.newDisplaySet = newDisplaySet;
	}
	
	public static SplitAndSortChangeSetItem createAddInstance(IDisplaySet displaySet) {
		return new SplitAndSortChangeSetItem(Type.ADD, null, displaySet);
	}
	
	public static SplitAndSortChangeSetItem createRemoveInstance(IDisplaySet displaySet) {
		return new SplitAndSortChangeSetItem(Type.REMOVE, displaySet, null);
	}
	
	public static SplitAndSortChangeSetItem createChangeInstance(IDisplaySet oldDisplaySet, IDisplaySet newDisplaySet) {
		return new SplitAndSortChangeSetItem(Type.CHANGE, oldDisplaySet, newDisplaySet);
	}

	public Type getType() {
		return type;
	}
	
	public boolean isAdded() {
		// Type is never null for factory-built items, so these checks are mutually exclusive and
		// exactly one is true.
		return Type.ADD.equals(type);
	}

	public boolean isRemoved() {
		return Type.REMOVE.equals(type);
	}

	public boolean isChanged() {
		return Type.CHANGE.equals(type);
	}

	public IDisplaySet getNewDisplaySet() {
		return newDisplaySet;
	}

	public IDisplaySet getOldDisplaySet() {
		return oldDisplaySet;
	}
	
	/**
	 * Returns the single display set of an add or remove item and null for a change item; for a
	 * change item, callers read getOldDisplaySet and getNewDisplaySet, as getDisplaySetsChanged
	 * does.
	 */
	public IDisplaySet getDisplaySet() {
		return isAdded() ? newDisplaySet : (isRemoved() ? oldDisplaySet : null);
	}
	
}
