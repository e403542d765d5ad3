/*
 * Marks a tree node whose children can be fetched at a given level on behalf of a stated instance.
 */
package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.data.shared.dicom.Level;

import java.util.List;

public interface IIntermediateDataInfo extends IDataInfo {

	public List<IDataInfo> children(Level retrieveLevel, IDataInfo realInstance);

}
