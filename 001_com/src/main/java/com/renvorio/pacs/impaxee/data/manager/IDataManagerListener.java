package com.renvorio.pacs.impaxee.data.manager;

import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.dordarex.base.data.IPatientData;

import java.util.Comparator;

/**
 * This interface is notified about changes in the data manager.
 * <p>
 * <b>Note:</b> The passed objects are not allowed to be modified.
 */
public interface IDataManagerListener {

	/**
	 * Listeners are told about changes in the set of patients, their order and their hanging
	 * state; they must not change the objects passed in.
	 */
	public void patientAdded(IPatientRepresentation patientRepresentation);

	/**
	 * Called before removal, while the representation is still usable; patientRemoved follows
	 * afterwards.
	 */
	public void patientWillBeRemoved(IPatientRepresentation patientRepresentation);

	public void patientRemoved(IPatientRepresentation patientRepresentation, boolean display);

	public void patientsSorted(Comparator<IPatientData> patientComparator);

	public void patientRepresentationModified(IPatientRepresentation patientRepresentation);

	public void hangingStateRemoved(IHanging hangingState);

}
