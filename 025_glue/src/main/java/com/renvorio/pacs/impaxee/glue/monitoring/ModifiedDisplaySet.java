/*
 * Wraps a display set with its modification states for the reload dialog list, and createList
 * turns changed and removed display sets into one sorted list. Entries order by the cross-study
 * display set comparator and take their icon and label from DisplaySetLabelUtils.
 */
package com.renvorio.pacs.impaxee.glue.monitoring;

import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.CrossStudyDisplaySetComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JComponent;

/**
 * Represents a single display set that has been modified and needs therefore be reloaded.
 */
public class ModifiedDisplaySet implements IModifiedSeries, Comparable<ModifiedDisplaySet> {

	private static final CrossStudyDisplaySetComparator COMPARATOR = new CrossStudyDisplaySetComparator();

	private IDisplaySet displaySet;
	private final Collection<ModifiedSeriesState> states;

	/**
	 * Single-state entries also get an EnumSet, so every entry's states iterate in enum order.
	 */
	private ModifiedDisplaySet(final IDisplaySet displaySet, final ModifiedSeriesState state) {
		this(displaySet, EnumSet.of(state));
	}

	private ModifiedDisplaySet(final IDisplaySet displaySet, final Collection<ModifiedSeriesState> states) {
		this.displaySet = displaySet;
		this.states = states;
	}

	/**
	 * Matches are removed from removedDisplaySets, so the caller's collection is changed and must
	 * be mutable. Example: changed {A, B} and removed {B, C} give A CHANGED, B CHANGED and
	 * REMOVED, and C REMOVED, then sorted.
	 */
	static List<ModifiedDisplaySet> createList(final Collection<IDisplaySet> changedDisplaySets,
			final Collection<IDisplaySet> removedDisplaySets) {
		final List<ModifiedDisplaySet> result = new ArrayList<>(changedDisplaySets.size() + removedDisplaySets.size());
		for (final IDisplaySet changedDisplaySet : changedDisplaySets) {
			final Collection<ModifiedSeriesState> states = EnumSet.of(ModifiedSeriesState.CHANGED);
			if (removedDisplaySets.remove(changedDisplaySet)) {
				// A display set that is both changed and removed is listed once with both states
				states.add(ModifiedSeriesState.REMOVED);
			}
			result.add(new ModifiedDisplaySet(changedDisplaySet, states));
		}
		for (final IDisplaySet removedDisplaySet : removedDisplaySets) {
			result.add(new ModifiedDisplaySet(removedDisplaySet, ModifiedSeriesState.REMOVED));
		}
		Collections.sort(result);

		return result;
	}

	@Override
	public JComponent getIcon() {
		// An empty flag array requests the icon with no extra flags.
		return DisplaySetLabelUtils.getIcon(this.displaySet, new DisplaySetLabelUtils.DisplaySetIconFlag[0]);
	}

	@Override
	public Collection<ModifiedSeriesState> getStates() {
		return this.states;
	}

	@Override
	public String getDescription() {
		return DisplaySetLabelUtils.getLabel(this.displaySet);
	}

	@Override
	public int compareTo(final ModifiedDisplaySet other) {
		return COMPARATOR.compare(this.displaySet, other.displaySet);
	}

	/**
	 * Identity equality, the same as Object's.
	 */
	@Override
	public boolean equals(final Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
