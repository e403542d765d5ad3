/*
 * Object-level info built from a parent and an instance UID, and tagged with the module's marker
 * interface at object level.
 */
package com.renvorio.pacs.impaxee.glue.datainfo;

import com.renvorio.pacs.data.lw.datainfo.impl.ObjectInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

/**
 * Can be used as a base class.
 */
public class ImpaxEEObjectInfo extends ObjectInfo implements ImpaxEEDataInfo<IObjectInfo> {

	public ImpaxEEObjectInfo(IDataInfo parent, String instanceUID) {
		super(parent, instanceUID);
	}

}
