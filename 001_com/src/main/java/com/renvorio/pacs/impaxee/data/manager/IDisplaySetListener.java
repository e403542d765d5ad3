package com.renvorio.pacs.impaxee.data.manager;

import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortDisplaySetListener;
import com.dordarex.base.data.IStudyData;

/**
 * This interface is notified about changes in the data manager.
 * <p>
 * <b>Note:</b> The passed objects are not allowed to be modified.
 */
public interface IDisplaySetListener extends ISplitAndSortDisplaySetListener {
	
	/**
	 * Adds study-level and repaint events to the split-and-sort display set callbacks; arguments
	 * must not be modified.
	 */
	public void studyAdded(IStudyData displaySet);
	
	public void studyRemoved(IStudyData studyData, boolean display);

	public void studyGroupRemoved(IStudyDataGroup studyDataGroup);
	
	public void repaintDisplaySets();
	
}
