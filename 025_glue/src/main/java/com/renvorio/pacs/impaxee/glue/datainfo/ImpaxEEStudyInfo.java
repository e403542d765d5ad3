package com.renvorio.pacs.impaxee.glue.datainfo;

import com.renvorio.pacs.data.lw.datainfo.impl.StudyInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

public class ImpaxEEStudyInfo extends StudyInfo implements ImpaxEEDataInfo<IStudyInfo> {

	public ImpaxEEStudyInfo(IDataInfo parent, String key) {
		// The UID is set after super, from the key the superclass stored, so lookups by key and by
		// UID match.
		super(parent, key);
		
		//keep the study info uid identical to its key
		setUID(getKey());
	}

}
