/*
 * Splits unsaved elements into one UnsavedDataMap per UnsavedDataAction, choosing the map from the
 * element type's action. DISCARD never gets a map, so elements of discarded types vanish on put.
 * removeType can remove a whole action map later, after which put drops those elements too and
 * getUnsavedData returns null.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMap;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMapContainer;
import com.renvorio.pacs.impaxee.save.UnsavedDataAction;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;

import java.util.EnumMap;
import java.util.Map;

class UnsavedDataMapContainer implements IUnsavedDataMapContainer {

	private final Map<UnsavedDataAction, UnsavedDataMap> data = new EnumMap<>(UnsavedDataAction.class);

	UnsavedDataMapContainer() {
		// discarded data is not kept
		for(UnsavedDataAction action : UnsavedDataAction.values()) {
			if(action != UnsavedDataAction.DISCARD) {
				data.put(action, new UnsavedDataMap());
			}
		}
	}

	@Override
	public void put(IPatientRepresentation patient, UnsavedDataElement unsavedData) {
		// If the action has no map (DISCARD, or removed through removeType), the element is
		// silently dropped.
		UnsavedDataMap map = data.get(unsavedData.getType().getAction());
		if(map != null) {
			map.put(patient, unsavedData);
		}
	}

	@Override
	public IUnsavedDataMap getUnsavedData(UnsavedDataAction action) {
		// Returns null for DISCARD or for an action whose map was removed.
		return data.get(action);
	}

	@Override
	public boolean isEmpty() {
		// True only when every remaining map is empty, which includes the case where all maps were
		// removed.
		for(UnsavedDataMap map : data.values()){
			if(!map.isEmpty()){
				return false;
			}
		}

		return true;
	}

	@Override
	public String toString() {
		return data.toString();
	}

	// drops the whole map of the action configured for the given type
	@Override
	public void removeType(UnsavedDataTypes dataType) {
		if(dataType != null) {
			// Every other type with the same action loses its map too, and later puts for any of
			// them are dropped.
			data.remove(dataType.getAction());
		}
	}
}
