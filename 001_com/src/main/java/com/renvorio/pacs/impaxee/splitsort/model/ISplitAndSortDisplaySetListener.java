package com.renvorio.pacs.impaxee.splitsort.model;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;

import java.util.List;

/**
 * The listener for display set changes in a split and sort runtime.
 * 
 *
 */
public interface ISplitAndSortDisplaySetListener {
	/**
	 * Receives the display sets of one patient together with the kind of change that caused them.
	 */
	void displaySetAdded(IPatientRepresentation patient, List<IDisplaySet> displaySetList, SplitAndSortChangeType changeType);

	void displaySetsRemoved(IDisplaySet[] displaySets, SplitAndSortChangeType changeType);
}
