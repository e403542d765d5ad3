/*
 * Implements every IDisplaySetListener callback with an empty body, including the display-set
 * added and removed events inherited from the split-and-sort listener. Subclasses override only
 * the study, group, display-set or repaint events they need.
 */
package com.renvorio.pacs.impaxee.data.manager;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.dordarex.base.data.IStudyData;

import java.util.List;

/**
 * Default implementation for {@link IDisplaySetListener} implementors.
 * <p>
 * <b>Note:</b> This implementation does nothing.
 */
public class DisplaySetListenerAdapter implements IDisplaySetListener {

	@Override
	public void displaySetAdded(IPatientRepresentation patientRepresentation, List<IDisplaySet> sets,
			SplitAndSortChangeType changeType) {
	}

	@Override
	public void studyAdded(IStudyData displaySet) {
	}

	@Override
	public void displaySetsRemoved(IDisplaySet[] sets, SplitAndSortChangeType changeType) {
	}

	@Override
	public void studyRemoved(IStudyData displaySet, boolean display) {
	}

	@Override
	public void studyGroupRemoved(IStudyDataGroup group) {
	}

	/**
	 * Empty, so a subclass that ignores repaint requests needs no override.
	 */
	@Override
	public void repaintDisplaySets() {
	}

}
