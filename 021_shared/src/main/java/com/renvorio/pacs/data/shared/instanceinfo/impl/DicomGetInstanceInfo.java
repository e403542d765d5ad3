/*
 * Marks an instance with the fixed type string TYPE. The shared singleton can be reused instead of
 * building new objects.
 */
package com.renvorio.pacs.data.shared.instanceinfo.impl;

import com.renvorio.pacs.data.shared.instanceinfo.AbstractInstanceInfo;

public class DicomGetInstanceInfo extends AbstractInstanceInfo {

	public static final String TYPE = "CGET";
	
	public static final DicomGetInstanceInfo singleton = new DicomGetInstanceInfo();
	
	@Override
	public String getType() {
		return TYPE;
	}
}
