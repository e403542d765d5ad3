/*
 * Declares a lookup that returns a parent node's child data infos at a requested hierarchy level.
 */
package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.data.shared.dicom.Level;

import java.util.List;

public interface IDataInfoRetriever {

	List<IDataInfo> getDataInfo(IDataInfo parent, Level retrieveLevel);
	
}
