package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.gui.UnsavedDataElement;

/**
 * Container for unsaved data to be put in.
 *
 */
public interface IUnsavedDataMapContainer {

	/**
	 * Puts a certain amount of unsaved data associated with a {@link IPatientRepresentation}
	 * into this map. If there is already data associated with the patient, all data is appended.
	 * 
	 * @param patient the data's patient.
	 * @param unsavedData the data. Cannot be null and it has to have a non-null type.
	 */
	public void put(IPatientRepresentation patient, UnsavedDataElement unsavedData);

	/**
	 * Gets an unsaved data map with all items that have a special {@link UnsavedDataTypes#getAction() action} associated.
	 * 
	 * @param action the action.
	 * @return the unsaved data map. null if this map does not contain data for this action.
	 */
	public IUnsavedDataMap getUnsavedData(UnsavedDataAction action);

	/**
	 * Removes all unsaved data of a certain type.
	 * @param dataType the type, may be null, in which case nothing happens.
	 */
	public void removeType(UnsavedDataTypes dataType);

	/**
	 * Whether this map is empty.
	 * 
	 * @return true if empty, false otherwise.
	 */
	public boolean isEmpty();
}
