/*
 * Holds the event names, event paths and numeric event IDs for list-area, worklist, clinical-trial
 * and audit-log events, plus the payload for the audit-log open event. The int IDs are looked up
 * from the event engine singleton while the class initializes, so the first access to any member
 * needs that engine to be obtainable.
 */
package com.renvorio.pacs.base.swing.util;

import com.renvorio.pacs.event.EventEngineFactory;

/**
 * This class provides constants for event / payload combinations.
 */
public class EventConst {

	private static final String SHOW_CLINICAL_TRIAL_MODIFICATION_DIALOG = "clinical.trial.modification";
	/**
	 * Built by concatenation, giving "clinical.trial.modification.mark.series".
	 */
	private static final String MARK_SERIES_AS_CLINICAL_TRIAL = SHOW_CLINICAL_TRIAL_MODIFICATION_DIALOG + ".mark.series";
	private static final String REMOVE_PATIENT_FROM_WORKLIST = "worklist.remove.patient";
	public static final String RISCOMM_START_DICTATION = "riscomm.START_DICTATION";
	public static final String EVENT_PATH_LTA_DEFAULT = "lta";
	/**
	 * Resolves to "lta.listarea.ui", which the audit-log path below extends.
	 */
	public static final String EVENT_PATH_LISTAREA = EVENT_PATH_LTA_DEFAULT + ".listarea.ui";
	private static final String LISTAREA_NEXT_PATIENT_REQUEST = "NEXT_PATIENT_REQUEST";
	private static final String LISTAREA_PREVIOUS_PATIENT_REQUEST = "PREVIOUS_PATIENT_REQUEST";
	private static final String START_LISTAREA_SEARCH = "SEARCH_IN_LIST_AREA";
	public static final String EVENT_PATH_LISTAREA_SEARCH = EVENT_PATH_LTA_DEFAULT + ".listarea.search";
	/**
	 * Each ID is mapped from its name by the event engine once, at class initialization; the
	 * private names exist only for these lookups.
	 */
	public static final int START_LISTAREA_SEARCH_EVENT_ID = EventEngineFactory.getInstance().getEventID( START_LISTAREA_SEARCH );
	public static final int NEXT_PATIENT_EVENT_ID = EventEngineFactory.getInstance().getEventID( LISTAREA_NEXT_PATIENT_REQUEST );
	public static final int PREVIOUS_PATIENT_EVENT_ID = EventEngineFactory.getInstance().getEventID( LISTAREA_PREVIOUS_PATIENT_REQUEST );
	public static final int SHOW_CLINICAL_TRIALS_MODIFICATION_DIALOG_EVENT_ID = EventEngineFactory.getInstance().getEventID( SHOW_CLINICAL_TRIAL_MODIFICATION_DIALOG );
	public static final int MARK_SERIES_AS_CLINICAL_TRIAL_EVENT_ID = EventEngineFactory.getInstance().getEventID( MARK_SERIES_AS_CLINICAL_TRIAL );
	public static final int REMOVE_PATIENT_FROM_WORKLIST_EVENT_ID = EventEngineFactory.getInstance().getEventID( REMOVE_PATIENT_FROM_WORKLIST );
	
	/**
	 * The ID and the path on the next line come from the same string,
	 * "lta.listarea.ui.auditlog.open", so both name one event.
	 */
	public static final int OPEN_AUDIT_LOG_DIALOG_EVENT_ID = EventEngineFactory.getInstance().getEventID( EVENT_PATH_LISTAREA + ".auditlog.open" );
	public static final String OPEN_AUDIT_LOG_DIALOG_EVENT_ID_PATH = EVENT_PATH_LISTAREA + ".auditlog.open";
	
	public static final String FOCUS_REQUEST_EVENT = "focus.FRAME_REQUEST_FOCUS";
	
	// synchronization of showing/hiding of areas
	public static final String AREA_VISIBILITY_REQUEST = "LTA_AREA_VISIBILITY_REQUEST";

	
	/**
	 * Carries the credentials, the audit event IDs to show and whether to close after loading.
	 */
	public static class OpenAuditLogPayload {

		private final String user, password;
		private final int[] auditEventIDs;
		private final boolean closeAfterLoading;

		/**
		 * The varargs array is kept as given and handed out by getAuditEventIDs; a call with no
		 * trailing IDs yields an empty array.
		 */
		public OpenAuditLogPayload( String user, String password, boolean closeAfterLoading, int... auditEventIDs ) {
			this.user = user;
			this.password = password;
			this.closeAfterLoading = closeAfterLoading;
			this.auditEventIDs = auditEventIDs;
		}

		public String getUser() {
			return user;
		}

		public String getPassword() {
			return password;
		}
		
		public boolean closeAfterLoading() {
			return closeAfterLoading;
		}

		public int[] getAuditEventIDs() {
			return auditEventIDs;
		}
	}

}
