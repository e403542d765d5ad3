package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.gui.UnsavedDataElement;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The type of an unsaved data map. Unsaved data (of one type) is a map
 * from a {@link IPatientRepresentation} to the actual unsaved data items, 
 * which might be a single item, too.
 *
 */
public interface IUnsavedDataMap {

	/**
	 * Gets all unsaved data for a {@link IPatientRepresentation}.
	 * @param patient the patient.
	 * @return the unsaved data, a non-empty list, or null if no
	 * unsaved data exists for the patient.
	 */
	public List<UnsavedDataElement> get(IPatientRepresentation patient);
	
	/**
	 * Gets all {@link IPatientRepresentation}s for which there exists at least one non-empty item.
	 * 
	 * @return the patients. 
	 */
	public Set<IPatientRepresentation> keySet();
	
	/**
	 * Gets the number of all unsaved data items.
	 * 
	 * @return the number of unsaved data items.
	 */
	public int size();
	
	/**
	 * Whether this map is empty.
	 * 
	 * @return true if empty, false otherwise.
	 */
	public boolean isEmpty();
	
	/**
	 * Gets a list of all unsaved data ordered by type.
	 * @return the unsaved data.
	 */
	public List<UnsavedDataElement> getAllUnsavedData();
	
	/**
	 * Gets a list of all unsaved data ordered by type and sorted alphabetically by the
	 * unsaved data element's visible name.
	 * @return the unsaved data.
	 */
	public default List<UnsavedDataElement> getAllSortedUnsavedData() {
	    // The list from getAllUnsavedData is sorted in place, so implementations must return a
	    // mutable list.
	    List<UnsavedDataElement> result = getAllUnsavedData();
	    // Sorting by type first and by visible name second keeps the ordering by type that
	    // getAllUnsavedData promises, and only reorders items within one type.
	    Collections.sort(result, UnsavedDataComparator.INSTANCE);
	    return result;
	}
}
