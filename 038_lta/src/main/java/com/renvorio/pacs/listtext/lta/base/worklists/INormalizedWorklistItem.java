package com.renvorio.pacs.listtext.lta.base.worklists;

import com.renvorio.pacs.data.shared.lw.IDataInfo;

import java.util.List;

/**
 * Items are identified by ID and expose their data through a list that is never null.
 */
public interface INormalizedWorklistItem {

	public String getID();
	
	/**
	 * Returns a caption for the item. Must not be null but can be an empty string.
	 */
	public String getCaption();
	
	/**
	 * Returns all infos that can be found within the WL item.
	 * @return A (non-null) list of infos. The returned list can be empty. 
	 */
	public List<? extends IDataInfo> getDataInfos();
}
