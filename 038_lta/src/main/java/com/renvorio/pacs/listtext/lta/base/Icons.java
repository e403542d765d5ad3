/*
 * Holds string keys under which icons are stored in and read from the UIManager defaults.
 * AgfaIconFactory's Init puts each loaded icon under one of these keys, and code that shows an
 * icon must read it back with the same constant. These keys share one map with look and feel keys
 * such as "Tree.leftChildIndent", so a key equal to another key there would replace that entry.
 */
package com.renvorio.pacs.listtext.lta.base;

/**
 * Every value must stay unique. Two constants with the same string would make the later
 * UIManager.put overwrite the earlier icon.
 */
public class Icons
{
	public final static String SEARCH_STOPED_ICON = "search.stoped";
	public final static String CYCLE_STUDIES_ICON = "study.cycle";
	
	public final static String OF_INTEREST_ICON = "kin.ofinterest";
	public final static String DICOM_IMAGE_ICON = "dicom.image";
	public final static String PRINT_ICON = "kin.print";
	/**
	 * "kin" is matched only as a whole key, so it does not clash with the longer "kin." keys that
	 * start with the same letters.
	 */
	public final static String KEYIMAGE_ICON = "kin";
	public final static String CONFERENCE_ICON = "kin.conference";
	public final static String EYE_LOAD_ICON = "load.eye";
	public final static String EYE_LOADED_ICON = "loaded.eye";
	public final static String TEACHING_FILE_QUERY_ICON = "tf.query";
	public final static String TEACHING_FILE_EDIT_QUERY_ICON = "tf.edit.query";
	public final static String SNAPSHOT_ICON = "snapshot";
	
	public final static String FLIP_IMAGE_HORZ = "flip.image.horz";
	public final static String FLIP_IMAGE_VERT = "flip.image.vert";
	public final static String REVERT_CHANGES = "revert.changes";
	public final static String ROTATE_IMAGE_CLOCKWISE_90 = "rotate.image.clockwise.90";
	public final static String ROTATE_IMAGE_COUNTERCLOCKWISE_90 = "rotate.image.counterclockwise.90";
	
	public final static String CHAIN_LINK_ICON = "chainlink";

	public final static String DELETE = "delete"; 
	public final static String DICOM_SEND_TEST = "dicom.send.test"; 
	public final static String THUMBNAIL = "thumbnail"; 
	public final static String SORTING = "sorting"; 
	public final static String PAN_GREEN = "pan.green"; 
	public final static String SEARCH_GREEN = "search.green";
	public final static String UP_ICON = "up";
	public final static String DOWN_ICON = "down";
	
	/**
	 * These two use hyphens instead of the dots used elsewhere. Lookups must repeat the exact
	 * string.
	 */
	public final static String EDIT_DATA = "edit-data"; 
	public final static String EDIT_DATA_MONO = "edit-data-mono"; 
	public final static String WORKLISTS = "worklists";
	
	public final static String SORT_TIME_ASCENDING = "sort.time.ascending"; 
	public final static String SORT_TIME_DESCENDING = "sort.time.descending"; 
	public final static String SORT_ALPHA_ASCENDING = "sort.alpha.ascending"; 
	public final static String SORT_ALPHA_DESCENDING = "sort.alpha.descending"; 
	public final static String SCHEDULED_ICON = "icon.scheduled";
	public final static String INFO_ICON = "icon.info";
	public final static String ERROR_ICON = "icon.error";
	public final static String WARNING_ICON = "icon.warning";
	public final static String SUCCESS_ICON = "icon.success";
	
	public final static String SYNC_MONO_ICON = "sync.mono";
	public final static String UNSYNC_MONO_ICON = "unsync.mono";
	
	public final static String REFRESH_ICON = "refresh";
	
	/**
	 * AgfaIconFactory loads these two at different scaled sizes: add at 16 and remove at 14.
	 */
	public final static String ADD_ICON = "add";
	public final static String REMOVE_ICON = "remove";
}
