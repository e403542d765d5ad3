/*
 * Data object that exposes its data info typed as U.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.dordarex.base.data.IDataObject;

public interface IImpaxEEDataObject<U extends IDataInfo> extends IDataObject {
	 U getDataInfo();
	 
}
