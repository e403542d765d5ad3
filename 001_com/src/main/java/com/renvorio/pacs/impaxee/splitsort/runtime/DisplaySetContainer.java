/*
 * Keeps an array of display sets, kept in order by CrossStudyDisplaySetComparator, together with
 * the set of study instance UIDs those display sets belong to. Changes can be logged into a
 * ChangeSet. addDisplaySets merges incoming sets: a set already present under its ID is skipped, a
 * set that only relates to an existing entry replaces it in place, and the rest are appended
 * before the whole array is re-sorted. Removal builds a new array and rebuilds the study set. Only
 * createRuntimeInstance builds a trackable container; the default and key-image instances hand out
 * no change set and record nothing.
 */
package com.renvorio.pacs.impaxee.splitsort.runtime;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.CrossStudyDisplaySetComparator;
import com.renvorio.pacs.impaxee.splitsort.DisplaySetComparator;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeSet;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeSetItem;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.impaxee.splitsort.model.IDisplaySetContainer;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;

class DisplaySetContainer implements IDisplaySetContainer {

	/**
	 * Null until the first addDisplaySets call. It is sorted after each add, but replaceDisplaySet
	 * writes into a slot without sorting again.
	 */
	private IDisplaySet[] displaySets;

	/**
	 * Lets containsDisplaySetOfStudy answer without scanning the array. It gains the UIDs of
	 * appended sets and is rebuilt from the remaining sets on removal.
	 */
	private Set<String> studies = new HashSet<String>();

	/**
	 * When false, no change set is created and no item is recorded, even if a caller passes a
	 * change set.
	 */
	private final boolean trackable;

	private ISplitAndSortRuntime sasRuntime;
	
	private DisplaySetContainer(ISplitAndSortRuntime sasRuntime, boolean trackable) {
		this.trackable = trackable;
		this.sasRuntime = sasRuntime;
	}
	
	/**
	 * Callers of non-trackable containers get null here, which is why every recording site checks
	 * the change set for null.
	 */
	public ChangeSet createNewChangeSet(SplitAndSortChangeType type) {
		if (trackable) {
			return new ChangeSet(sasRuntime, type);
		} else {
			return null;
		}
	}
	
	static DisplaySetContainer createRuntimeInstance(ISplitAndSortRuntime sasRuntime) {
		return new DisplaySetContainer(sasRuntime, true);
	}
	
	static DisplaySetContainer createDefaultInstance(ISplitAndSortRuntime sasRuntime) {
		return new DisplaySetContainer(sasRuntime, false);
	}

	static DisplaySetContainer createKeyImageInstance(ISplitAndSortRuntime sasRuntime) {
		return new DisplaySetContainer(sasRuntime, false);
	}
		
	/**
	 * The null defaults map is passed on to CrossStudyDisplaySetComparator unchanged.
	 */
	void addDisplaySets(List<IDisplaySet> ds2Add, ChangeSet changeSet) {
		addDisplaySets(ds2Add, null, changeSet);
	}

	/**
	 * The lookup checks only entries already in the array, not earlier inputs of this call. Newly
	 * appended sets are recorded as add items, in input order, when tracking is on.
	 */
	void addDisplaySets(List<IDisplaySet> ds2Add,
			Map<String, DisplaySetComparator> displaySetComparatorDefaults, ChangeSet changeSet) {
		List<IDisplaySet> newDs = new ArrayList<IDisplaySet>(ds2Add.size());
		for (IDisplaySet displaySet : ds2Add) {
			if (displaySet == null) {
				continue;
			}
			// An ID match is found first. A relation match is only looked for when no entry has
			// this ID, so a relation match always has a different ID and leads to a replacement.
			IDisplaySet dset = getContainedDisplaySet(displaySet);
			if (dset != null) {
				// new display set is known already but using a different ID
				// => replace
				if ( dset.getID() != displaySet.getID() ) {
					replaceDisplaySet(dset,displaySet,changeSet);
				}
			} else {
				newDs.add(displaySet);
				if (changeSet != null && trackable) {
					changeSet.addItem(SplitAndSortChangeSetItem.createAddInstance(displaySet));
				}
			}
		}

		IDisplaySet[] newDisplaySets;
		if (displaySets == null) {
			newDisplaySets = newDs.toArray(new IDisplaySet[newDs.size()]);
		} else {
			// Arrays.copyOf pads the copy with nulls, which the loop then fills. For example, 3
			// existing entries and 2 new ones give length 5, with the new sets written at indices
			// 3 and 4.
			newDisplaySets = Arrays.copyOf(displaySets, displaySets.length + newDs.size());
			int i = 0;
			while (i < newDs.size()) {
				newDisplaySets[i + displaySets.length] = newDs.get(i);
				i++;
			}
		}
		// Only appended sets add study UIDs here; replacements go through replaceDisplaySet, which
		// leaves the set alone.
		for (IDisplaySet ds : newDs) {
			studies.add(ds.getStudyUID());
		}

		// Sorting after the merge puts old and new entries into one shared order.
		Arrays.sort(newDisplaySets, new CrossStudyDisplaySetComparator(displaySetComparatorDefaults));
		displaySets = newDisplaySets;

	}
	
	private IDisplaySet getContainedDisplaySet(IDisplaySet displaySet) {
		IDisplaySet containedDisplaySet = getDisplaySetForId(displaySet.getID());
		if (containedDisplaySet == null) {
			containedDisplaySet = getRelatedDisplaySet(displaySet);
		}
		return containedDisplaySet;
	}
	
	/**
	 * Returns false when either argument is null, when both are the same object, or when the old
	 * set is not found. ArrayUtils.indexOf also gives -1 for a null array. The new set takes the
	 * old one's slot, so its position does not depend on the comparator.
	 */
	boolean replaceDisplaySet(IDisplaySet oldDisplaySet, IDisplaySet newDisplaySet, ChangeSet changeSet) {
		if ( oldDisplaySet == null || newDisplaySet == null || oldDisplaySet == newDisplaySet ) {
			return false;
		}
		int index = ArrayUtils.indexOf(displaySets, oldDisplaySet);
		if (index >= 0) {
			displaySets[index] = newDisplaySet;
			if (changeSet != null && trackable) {
				changeSet.addItem(SplitAndSortChangeSetItem.createChangeInstance(oldDisplaySet,newDisplaySet));
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removes whatever getContainedDisplaySet matches, by ID or by relation, and records no change
	 * item.
	 */
	boolean removeRelatedDisplaySet(IDisplaySet displaySet) {
		IDisplaySet displaySetToRemove = getContainedDisplaySet(displaySet);
		return displaySetToRemove != null ? removeDisplaySet(displaySetToRemove, null) : false;
	}
	
	boolean removeDisplaySet(IDisplaySet displaySet, ChangeSet changeSet) {
		if (displaySets != null) {
			int index = ArrayUtils.indexOf(displaySets, displaySet);
			if (index >= 0) {
				// ArrayUtils.remove returns a new, shorter array. The study set is then rebuilt
				// from scratch, so a UID stays only while some remaining set still carries it.
				displaySets = ArrayUtils.remove(displaySets, index);
				if (changeSet != null && trackable) {
					changeSet.addItem(SplitAndSortChangeSetItem.createRemoveInstance(displaySet));
				}
				Set<String> newStudies = new HashSet<String>();
				for (IDisplaySet ds : displaySets) {
					newStudies.add(ds.getStudyUID());
				}
				studies = newStudies;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * ArrayUtils.contains returns false for a null array, so this works before the first add.
	 */
	boolean containsDisplaySet(IDisplaySet displaySet) {
		return ArrayUtils.contains(displaySets, displaySet);
	}
	
	/**
	 * True as soon as any study of the group has at least one contained display set.
	 */
	boolean containsDisplaySetOfStudy(IStudyDataGroup study) {
		for (IStudyData studyData : study.getStudies()) {
			if (studies.contains(studyData.getStudyInstanceUID())) {
				return true;
			}
		}
		return false;
	}

	List<IDisplaySet> getDisplaySetsOfStudy(IStudyDataGroup study) {
		List<IDisplaySet> list = new ArrayList<IDisplaySet>();
		if (displaySets != null) {
			for (IDisplaySet displaySet : displaySets) {
				if (study.containsStudyWithStudyInstanceUID(displaySet.getStudyUID())) {
					list.add(displaySet);
				}
			}
		}
		return list;
	}

	Stream<IDisplaySet> streamDisplaySetsOfStudy(IStudyDataGroup study) {
		// This guard also keeps Arrays.stream away from a null array, because the study set stays
		// empty until something is added.
		if( ! containsDisplaySetOfStudy(study )) {
			return Stream.empty();
		}
		// The stream is lazy and reads the array that is current at this call.
		return Arrays.stream(displaySets)
						.filter(displaySet->
							study.containsStudyWithStudyInstanceUID(displaySet.getStudyUID())
						);	
	}

	public List<IDisplaySet> getDisplaySets() {
		if (displaySets != null) {
			// Arrays.asList gives a fixed-size view backed by the current array. It sees later
			// in-place replacements but not adds or removals, which swap in a new array.
			return Arrays.asList(displaySets);
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public IDisplaySet getDisplaySetAt(int index) {
		// Once the array exists, an out-of-range index throws ArrayIndexOutOfBoundsException.
		return displaySets != null ? displaySets[index] : null;
	}

	int getIndexOfDisplaySet(IDisplaySet displaySet) {
		// Returns -1 when the set is absent or nothing has been added yet.
		return ArrayUtils.indexOf(displaySets, displaySet);
	}

	@Override
	public int getDisplaySetCount() {
		return displaySets != null ? displaySets.length : 0;
	}

	/**
	 * Linear scan in sorted order; the first entry with a matching ID is returned.
	 */
	IDisplaySet getDisplaySetForId(int id) {
		if (displaySets != null) {
			for (IDisplaySet dset : displaySets) {
				if (id == dset.getID()) {
					return dset;
				}
			}
		}
		return null;
	}

	/**
	 * Collects change items in the order the container records them. Instances come only from
	 * createNewChangeSet on a trackable container.
	 */
	static class ChangeSet extends SplitAndSortChangeSet {
		
		private ChangeSet(ISplitAndSortRuntime runtime, SplitAndSortChangeType type) {
			super(runtime, type, null);
		}
		
		private void addItem(SplitAndSortChangeSetItem item) {
			// Appends at the current size, which is 0 while the inherited list has not been
			// created.
			addItem(items != null ? items.size() : 0, item);
		}

		private void addItem(int index, SplitAndSortChangeSetItem item) {
			if (items == null) {
				items = new ArrayList<SplitAndSortChangeSetItem>();
			}
			items.add(index, item);
		}
	}
	
}
