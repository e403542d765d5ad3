/*
 * Marks an instance as served from the cache. Both getType and toString return the same fixed type
 * string.
 */
package com.renvorio.pacs.data.shared.instanceinfo.impl;

import com.renvorio.pacs.data.shared.instanceinfo.AbstractInstanceInfo;

public class DicomCacheInstanceInfo extends AbstractInstanceInfo {

	public static final String TYPE = "CACHE";

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return TYPE;
	}
	
}
