package com.renvorio.pacs.impaxee.actions;

import java.util.List;

/**
 * This interface is used to find several actions in the same extension.
 *
 */
public interface PDataActionProvider {
	
	
	/**
	 * Extension point ID whose contributions each supply several data actions.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.impaxee.PDataActionProvider" ;
	
	public List<PDataAction> getDataActions() ;

}
