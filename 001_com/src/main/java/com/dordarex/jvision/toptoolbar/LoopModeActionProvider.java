/*
 * Offers one action per navigation loop mode, each tied to the NAVIGATION Modus configuration key
 * with its own mode name as value. It also converts between LoopMode and that stored string. In a
 * reduced product version getActions returns an empty list.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.ConfigValueAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;

import java.util.ArrayList;
import java.util.List;

public class LoopModeActionProvider  implements PActionProvider {

	private static final String ID_PREFIX = "LOOP_MODE_";
	
	public static String getIDForMode(LoopMode mode) {
		// Example: NEXT gives LOOP_MODE_NEXT, the ID LoopModeSelectionAction uses to look the
		// action up.
		return ID_PREFIX + mode.name();
	}

	public enum LoopMode {STOP, NEXT, LOOP};
	
	public static LoopMode getCurrentLoopMode() {
		// valueOf throws if the stored string is not exactly STOP, NEXT or LOOP.
		return LoopMode.valueOf( Config.impaxee.jvision.NAVIGATION.Modus.get() );
	}
	
	public static void setCurrentLoopMode( LoopMode mode ) {
		Config.impaxee.jvision.NAVIGATION.Modus.set( mode.name() );
	}
	
	@Override
	public List<PAction> getActions() {
		List<PAction> actions = new ArrayList<PAction>();
		
		if( Product.isReducedVersion() == false ) {
			for(LoopMode el: LoopMode.values()){
	    		actions.add(new LoopModeAction(el));
	    	}
		}
		
		return actions;
	}

	private String getIconImpl( LoopMode mode ) {
		// Example: LOOP gives navigation_LOOP.svg.
		return "navigation_" + mode.name() + ".svg"; //$NON-NLS-1$
	}
	
	private class LoopModeAction extends ConfigValueAbstractPAction{
		
		private LoopMode mode;
		
		public LoopModeAction(LoopMode mode) {
			// The config key, this mode's name and its icon go to the base class. The mode is kept
			// for the ID and message keys.
			super(Config.impaxee.jvision.NAVIGATION.Modus.getKey(), mode.name(), getIconImpl( mode ));
			this.mode = mode;
		}

		@Override
		public String getCaption() {
			return getToolTipText();
		}
		
		@Override
		public String getName(){
			// For STOP the key is FixedActions.seriesNavigation.STOP.Name.
			return Messages.getString("FixedActions.seriesNavigation."+mode.name()+".Name");
		}

		@Override
		public String getGroupName() {
			return PAction.GENERAL_GROUP;
		}

		@Override
		public String getID() {
			return getIDForMode(mode);
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("FixedActions.seriesNavigation."+mode.name()+".ToolTip");
		}
	}
}
