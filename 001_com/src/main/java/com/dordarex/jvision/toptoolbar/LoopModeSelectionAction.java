/*
 * Combines the registered loop mode actions into one exclusive submenu action, which is available
 * only outside the reduced product version.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;

import java.util.ArrayList;
import java.util.List;

public class LoopModeSelectionAction extends CompoundAbstractPAction {

	public static final String ID = "LOOP_MODE_SELECTION";
	
	public LoopModeSelectionAction() {
		// Modes in LoopMode declaration order are looked up by their IDs. A mode whose lookup
		// returns null is left out instead of failing construction.
		List<PAction> actions = new ArrayList<PAction>();
		for(int i=0; i<LoopModeActionProvider.LoopMode.values().length; i++)
		{
			PAction action = PActionRegistry.getActionNoException( LoopModeActionProvider.getIDForMode( LoopModeActionProvider.LoopMode.values()[i] ) );
			if( action != null ) {
				actions.add( action );
			}
		}
		init( actions );
	}

	@Override
	public boolean isAvailable() {
		// Mirrors the reduced-version check in LoopModeActionProvider.getActions.
		return Product.isReducedVersion() == false;
	}
	
	@Override
	public String getGroupName() {
		return PAction.GENERAL_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getCaption() {
		return Messages.getString( "FixedActions.seriesNavigation.ToolTip" );
	}

	@Override
	public String getName() {
		return Messages.getString( "FixedActions.seriesNavigation.Name" ); 
	}

	@Override
	public PAction.ActionType getActionType() {
		return PAction.ActionType.SubmenuExclusive;
	}
	
}
