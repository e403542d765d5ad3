/*
 * Groups unsaved elements per patient in a HashMap of lists. put creates a list on first use, and
 * the read methods expose the map's own views or a flattened copy.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds {@link UnsavedDataElement}s by {@link IPatientRepresentation}.
 */
class UnsavedDataMap implements IUnsavedDataMap {

	private final Map<IPatientRepresentation, List<UnsavedDataElement>> data = new HashMap<>();

	void put(IPatientRepresentation key, UnsavedDataElement value) {
		// Duplicates are kept; the same element put twice appears twice in the patient's list.
		data.computeIfAbsent(key, patientRepresentation -> new ArrayList<>(1)).add(value);
	}

	/**
	 * Returns the entries for the given {@link IPatientRepresentation} if any, otherwise <code>null</code>
	 */
	@Override
	public List<UnsavedDataElement> get(IPatientRepresentation key) {
		return data.get(key);
	}

	@Override
	public Set<IPatientRepresentation> keySet() {
		// This is the backing map's live key set.
		return data.keySet();
	}

	@Override
	public int size() {
		return data.size();
	}

	@Override
	public boolean isEmpty() {
		return data.isEmpty();
	}

	@Override
	public List<UnsavedDataElement> getAllUnsavedData() {

		// Builds a new flat list whose order follows HashMap iteration, not insertion.
		List<UnsavedDataElement> allUnsavedDataList = new ArrayList<>();

		for(List<UnsavedDataElement> unsavedDataList : data.values()) {
			for(UnsavedDataElement element : unsavedDataList) {
				allUnsavedDataList.add(element);
			}
		}

		return allUnsavedDataList;
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
