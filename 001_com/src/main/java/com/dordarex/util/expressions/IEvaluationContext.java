/*
 * Supplies expression nodes with two value sources: data read by tag and visual values read by
 * key. The visual source may be null.
 */
package com.dordarex.util.expressions;

/**
 * Context for interpreting an expression which 
 * values have to be taken from different sources. 
 * @see EvaluationContext
 * @see DataEvaluationContext
 */
public interface IEvaluationContext
{
	/**
	 * Some key strings differ from their constant names: IS_CURRENT_STUDY is "CURRENT_STUDY",
	 * MAMMO_CAD_VENDOR is "MAMMO_VENDOR" and CURRENT_RUN_4D is "CURRENT_RUN". Match on the value,
	 * not on the name.
	 */
	final static String WINDOW_CENTER = "WINDOW_CENTER";
	
	final static String WINDOW_WIDTH = "WINDOW_WIDTH";
	
	final static String WINDOW_NUK_MAX = "WINDOW_NUK_MAX";
	
	final static String WINDOW_NUK_MIN = "WINDOW_NUK_MIN";
	
	final static String ZOOM_FACTOR = "ZOOM_FACTOR";
	
	final static String IS_CURRENT_STUDY = "CURRENT_STUDY";
	
	final static String PATIENT_AGE = "PATIENT_AGE";
	
	final static String MPI_ID = "MPI_ID";
	
	final static String DISPLAY_SET_TYPE = "DISPLAY_SET_TYPE";
	
	final static String MAMMO_CAD_FINDINGS = "MAMMO_CAD_FINDINGS";
	
	final static String MAMMO_CAD_VENDOR = "MAMMO_VENDOR";
	
	final static String MAMMO_CAD_ALGORITHM = "MAMMO_ALGORITHM";
	
	final static String MAMMO_CAD_CONTENT_DATE = "MAMMO_CONTENT_DATE";
	
	final static String TRUE_SIZE_ZOOM_FACTOR = "TRUE_SIZE_ZOOM_FACTOR";
	
	final static String RETAKES = "RETAKES";

	final static String CURRENT_POSITION_IN_TIME_RUN_4D = "CURRENT_POSITION_IN_TIME_RUN";
	
	final static String CURRENT_RUN_4D = "CURRENT_RUN";

	/**
	 * getVisual may return null, as it always does in DataEvaluationContext.
	 */
	IEvaluableData getData();

	IEvaluablePrivateData getVisual();
}
