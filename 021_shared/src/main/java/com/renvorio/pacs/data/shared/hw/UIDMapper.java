package com.renvorio.pacs.data.shared.hw;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Use this class to save the references between instance UIDs of the study the user wants to see (e.g. a old comparison study) to the instance
 *  UIDs of the study that is used actually for load by a relaxed paging.
 */
public class UIDMapper {

	/**
	 * One shared instance for the whole application, reached through getInstance.
	 */
	private static final UIDMapper instance = new UIDMapper();
	
	/**
	 * The container that hold the info of the mapping. it is a mapping from the <b>key</b>: new UID to the <b>value</b>: old UID. Where the
	 * old UID is the UID, the end user wants to show. Where the new UID is the UID for the request the controller uses.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	
	private UIDMapper() {
		
	}

	/**
	 * Adds a new reference to the map.
	 * 
	 * @param oldUID The old UID, the end user wants see.
	 * @param newUID The new UID, the controller should use.
	 */
	public void putReference(String oldUID, String newUID) {
		// Keyed by the new UID. Storing the same new UID again replaces the old UID it pointed to.
		map.put(newUID, oldUID);
	}
	
	/**
	 * Returns a reference for the given UID or the given UID, if there is no reference. Returns the old obsolte SOP UID, which must not be
	 * used any more by the controller.
	 * 
	 * @param newUID The UID which should map to a old instance UID.
	 * 
	 * @return the mapped UID or the given UID, if no reference exist.
	 */
	public String getReference(String newUID) {
		// An unmapped UID comes back unchanged. For example, "x" with no entry returns "x".
		String uid = map.get(newUID);
		if (uid == null) {
			return newUID;
		}
		return uid;
	}
	
	/**
	 * Removes a UID value.
	 * 
	 * @param oldUID The Instance UID to remove.
	 */
	public void removeReference(String oldUID) {
		map.values().removeAll(Collections.singleton(oldUID));
	}
	
	/**
	 * Returns a instance.
	 * 
	 * @return UIDMapper
	 */
	public static UIDMapper getInstance() {
		return instance;
	}
	
}
