/*
 * Contract for a worklist action with an ID that checks whether it can run on a worklist and its
 * chosen items, then runs and reports success.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import java.util.List;

public interface INormalizedWorklistAction {
	
	public String getID();
	
	public boolean isExecutable(INormalizedWorklist worklist,
								List<? extends INormalizedWorklistItem> items);
	
	public boolean execute(INormalizedWorklist worklist,
						   List<? extends INormalizedWorklistItem> items) throws Exception;
}
