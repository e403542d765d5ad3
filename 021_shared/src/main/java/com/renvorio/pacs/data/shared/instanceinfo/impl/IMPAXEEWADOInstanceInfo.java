package com.renvorio.pacs.data.shared.instanceinfo.impl;

import com.renvorio.pacs.data.shared.instanceinfo.AbstractInstanceInfo;

/**
 * Info object for objects to be retrieved from IMPAX EE with WADO 
 */
public class IMPAXEEWADOInstanceInfo extends AbstractInstanceInfo {
	
	public static final String TYPE = "WADO_EE";

	/**
	 * Plain string keys; nothing in this class reads them.
	 */
	public static final String AUTOMATIC_STUDY_MONITORING = "automaticStudyMonitoring";

	public static final String THIN_SLICE_ARCHIVE = "thinSliceArchive";
	
	/**
	 * Shared instance; the constructor stays public, so it is not the only one.
	 */
	public static final IMPAXEEWADOInstanceInfo singleton = new IMPAXEEWADOInstanceInfo();
	
	@Override
	public String getType() {
		return TYPE;
	}
}
