/*
 * Gives every IDataManagerListener callback an empty body, so a listener can extend this class and
 * override only the patient or hanging events it needs. Calls that are not overridden are ignored.
 */
package com.renvorio.pacs.impaxee.data.manager;

import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.dordarex.base.data.IPatientData;

import java.util.Comparator;

/**
 * Default implementation for {@link IDataManagerListener} implementors.
 * <p>
 * <b>Note:</b> This implementation does nothing.
 */
public class DataManagerListenerAdapter implements IDataManagerListener {

	public void patientAdded(IPatientRepresentation patientRepresentation) {
	}

	public void patientWillBeRemoved(IPatientRepresentation patientRepresentation) {
	}

	public void patientRemoved(IPatientRepresentation patientRepresentation, boolean display) {
	}

	/**
	 * The comparator is not applied here; only an override sees it.
	 */
	public void patientsSorted(Comparator<IPatientData> patientComparator) {
	}

	public void patientRepresentationModified(IPatientRepresentation patientRepresentation) {
	}

	public void hangingStateRemoved(IHanging hangingState) {
	}

}
