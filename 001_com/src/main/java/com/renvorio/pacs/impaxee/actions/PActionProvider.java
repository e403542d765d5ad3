/*
 * Supplies a list of actions; implementations register under EXT_PT.
 */
package com.renvorio.pacs.impaxee.actions;

import java.util.List;

public interface PActionProvider {
	
	public static final String EXT_PT = "com.renvorio.pacs.impaxee.PActionProvider";
	
	List<PAction> getActions();
}
