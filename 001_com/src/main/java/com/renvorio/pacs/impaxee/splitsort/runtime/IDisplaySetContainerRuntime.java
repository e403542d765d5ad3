/*
 * Extends the split-and-sort runtime with queries and setters for the collapsed or expanded state
 * of single display sets and of study groups. It also adds a check whether a display set holds
 * only key images.
 */
package com.renvorio.pacs.impaxee.splitsort.runtime;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;

public interface IDisplaySetContainerRuntime extends ISplitAndSortRuntime {
	
	boolean isDisplaySetCollapsable(IDisplaySet displaySet);
	
	boolean isDisplaySetExpandable(IDisplaySet displaySet);
	
	boolean isDisplaySetCollapsed(IDisplaySet displaySet);
	
	boolean hasOnlyKeyImages(IDisplaySet displaySet);
	
	void setDisplaySetCollapsed(IDisplaySet displaySet);
	
	void setDisplaySetExpanded(IDisplaySet displaySet);
	
	boolean isStudyCollapsableOrExpandable(IStudyDataGroup study);
	
	boolean isStudyCollapsed(IStudyDataGroup study);
	
	void setStudyCollapsed(IStudyDataGroup study);
	
	void setStudyExpanded(IStudyDataGroup study);
	
}
