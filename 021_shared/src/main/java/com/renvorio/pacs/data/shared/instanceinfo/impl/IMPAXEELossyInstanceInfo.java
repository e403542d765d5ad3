package com.renvorio.pacs.data.shared.instanceinfo.impl;

import com.renvorio.pacs.data.shared.instanceinfo.AbstractInstanceInfo;

/**
 * Info object for objects to be retrieved in a lossy transfer syntax
 * from IMPAX EE via WADO 
 */
public class IMPAXEELossyInstanceInfo extends AbstractInstanceInfo {
	
	public static final String TYPE = "LOSSY_EE";

	/**
	 * Shared instance; compare getType() results against TYPE rather than by class.
	 */
	public static final IMPAXEELossyInstanceInfo singleton = new IMPAXEELossyInstanceInfo();

	@Override
	public String getType() {
		return TYPE;
	}

}
