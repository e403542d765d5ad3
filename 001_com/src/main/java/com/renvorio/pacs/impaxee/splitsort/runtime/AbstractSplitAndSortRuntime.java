/*
 * Base runtime that keeps the patient representation and builds filtered views over whatever
 * display sets the subclass's getDisplaySets returns, selecting them either by one study UID or by
 * membership in a study group.
 */
package com.renvorio.pacs.impaxee.splitsort.runtime;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSplitAndSortRuntime implements ISplitAndSortRuntime {
	
	private final IPatientRepresentation patientRepresentation;
	
	/**
	 * Assigned once here; the getter is final, so subclasses cannot substitute another
	 * representation.
	 */
	protected AbstractSplitAndSortRuntime(IPatientRepresentation patientRepresentation) {
		this.patientRepresentation = patientRepresentation;
	}
	
	@Override
	public final IPatientRepresentation getPatientRepresentation() {
		return patientRepresentation;
	}

	@Override
	public List<IDisplaySet> getDisplaySetsOfStudyByStudyInstanceUID(String studyUID) {
		List<IDisplaySet> dss = new ArrayList<IDisplaySet>(32);
		// The result keeps getDisplaySets order and is a new list each call; an unmatched UID
		// yields an empty list.
		for (IDisplaySet ds : getDisplaySets())
		{
			if (ds.getStudyUID().equals(studyUID))
				dss.add(ds);
		}
		return dss;
	}
	
	@Override
	public List<IDisplaySet> getDisplaySetsOfStudyGroup(IStudyDataGroup group) 
	{
		List<IDisplaySet> result = new ArrayList<>(32);
		// The group decides membership, so display sets of any study inside it are included.
		for (IDisplaySet displaySet : getDisplaySets())
			if (group.containsStudyWithStudyInstanceUID(displaySet.getStudyUID()))
				result.add(displaySet);
		return result;
	}
	
}
