/*
 * Eagerly created singleton that supplies the split-and-sort runtime for a patient representation.
 * Each call builds a new runtime, so callers never share an instance through this manager.
 */
package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.runtime.ConditionalSplitAndSortRuntime;

public class SplitAndSortManager {

	private static SplitAndSortManager instance = new SplitAndSortManager();

	public static SplitAndSortManager getInstance() {
		return instance;
	}

	/**
	 * @return a {@link ConditionalSplitAndSortRuntime} for the given patient representation
	 */
	public ISplitAndSortRuntime getAppropriateSplitAndSortRuntime(IPatientRepresentation patientRepresentation) {
		return new ConditionalSplitAndSortRuntime(patientRepresentation);
	}
}
