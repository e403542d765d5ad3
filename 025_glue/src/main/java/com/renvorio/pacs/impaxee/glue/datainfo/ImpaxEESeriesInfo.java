package com.renvorio.pacs.impaxee.glue.datainfo;

import com.renvorio.pacs.data.lw.datainfo.impl.SeriesInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;

public class ImpaxEESeriesInfo extends SeriesInfo implements ImpaxEEDataInfo<ISeriesInfo> {

	public ImpaxEESeriesInfo(IDataInfo parent, String key) {
		// The UID is set after super, from the key the superclass stored, so lookups by key and by
		// UID match.
		super(parent, key);
		
		//keep the series info uid identical to its key
		setUID(getKey());

	}
	

}
