/*
 * Implements every ICycleListProviderListener callback as a no-op, so subclasses override only the
 * events they need.
 */
package com.renvorio.pacs.listtext.cycling;

import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

public abstract class CycleListProviderListenerAdapter implements
		ICycleListProviderListener {

	@Override
	public void displayedStudiesChanged(IDisplayedStudies studies, String contextID, boolean baseStudyLoadedFromRIS) {
		// EMPTY
	}

	@Override
	public void studiesAdded(IStudyInfo[] studies) {
		// EMPTY
	}

	@Override
	public void studiesRemoved(IStudyInfo[] studies, boolean receivedFromOutside) {
		// EMPTY
	}

	@Override
	public void patientRemoved(IPatientInfo patient,IStudyInfo[] studies, boolean receivedFromOutside) {
		// EMPTY
	}

}
