package com.renvorio.pacs.base.swing.util;

/**
 * String constants to be used in keyBindings.
 */
public class KeyPressConstants {
	
	/**
	 * Triggers resetting the LTA search/filter terms to the values as
	 * they were initially displayed when the LTA started. 
	 */
	public final static String RESET_LTA_SEARCH = "RESET_LTA_SEARCH";

	/**
	 * Triggers starting a server search for accessions matching
	 * the LTA search term criteria. 
	 */
	public final static String START_SEARCH_REQUEST = "START_SEARCH_REQUEST";
	
	/**
	 * Key binding action name for marking an item as diagnosed.
	 */
	public final static String SET_AS_DIAGNOSED = "SET_AS_DIAGNOSED";
	
	/**
	 * Action names for showing the worklist finder, searching forward and backward, and resetting
	 * it.
	 */
	public static final String ACTION_TOGGLE_WORKLIST_CONTENT_FINDER_VISIBILITY = "ACTION_TOGGLE_WORKLIST_CONTENT_FINDER_VISIBILITY";
	public static final String ACTION_SEARCH_WORKLIST_CONTENT_FORWARD = "ACTION_SEARCH_WORKLIST_CONTENT_FORWARD";
	public static final String ACTION_SEARCH_WORKLIST_CONTENT_BACKWARD = "ACTION_SEARCH_WORKLIST_CONTENT_BACKWARD";
	public static final String ACTION_RESET_WORKLIST_CONTENT_FINDER = "ACTION_RESET_WORKLIST_CONTENT_FINDER";

}
