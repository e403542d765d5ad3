/*
 * Context a data action works on: its type, either a single display or a whole screen, the
 * visualization objects it holds, and the action instances bound to it by ID.
 */
package com.renvorio.pacs.impaxee.actions;

import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.List;

public interface PDataProvider {
	
	public static enum ProviderType {
		Display,
		Screen
	}
	
	public List<VisData> getVisDatas() ;
	
	public List<VisDisplay2> getVisDisplays() ;
	
	public VisScreen2 getVisScreen() ;
	
	public PAction getAction(String id) ;
	
	public boolean hasAction(String id) ;
	
	public ProviderType getType() ;

}
