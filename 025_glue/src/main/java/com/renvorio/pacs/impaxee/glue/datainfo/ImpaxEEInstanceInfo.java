/*
 * Instance info that keeps the data object it was built for and reports TYPE as its type.
 * DataStoreManager attaches it to object infos it re-sources before storing.
 */
package com.renvorio.pacs.impaxee.glue.datainfo;

import com.renvorio.pacs.data.shared.instanceinfo.AbstractInstanceInfo;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEDataObject;

public class ImpaxEEInstanceInfo extends AbstractInstanceInfo {
	
	public static final String TYPE = "IMPAXEE";
	
	private ImpaxEEDataObject objectData;
	
	public ImpaxEEInstanceInfo(ImpaxEEDataObject objectData) {
		this.objectData = objectData;
	}
	
	/**
	 * Returns the original {@link ImpaxEEDataObject}.
	 * @return the original data object
	 */
	public ImpaxEEDataObject getObjectData() {
		return objectData;
	}
	
	public String getType() {
		return TYPE;
	}
	
}
