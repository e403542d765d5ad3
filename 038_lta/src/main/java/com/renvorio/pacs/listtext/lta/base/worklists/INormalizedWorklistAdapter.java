/*
 * Contract for extensions, keyed by EXT_PT, that decide whether to attach to a worklist and then
 * attach to it.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

public interface INormalizedWorklistAdapter {
	
	String EXT_PT = "com.renvorio.pacs.listtext.lta.base.NormalizedWorklistAdapter";
	
	public boolean shouldAttachToWorklist(INormalizedWorklist worklist);
	
	public void attachToWorklist(INormalizedWorklist worklist);
}
