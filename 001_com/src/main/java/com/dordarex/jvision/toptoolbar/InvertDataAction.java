/*
 * Provides a data action that sends an invert event to the tile displays in its scope. The outer
 * class makes one InvertAction per scope and data provider through createDataAction, and it offers
 * only the current-display scope. When performed, the inner action marks the first view of each
 * display as last modified and then dispatches the invert event to that display.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.List;

public class InvertDataAction extends AbstractPDataAction {
	
	public static final String ID = "INVERT";

	public class InvertAction extends AbstractInnerPAction{

		public InvertAction(PDataScope scope, PDataProvider provider) {
			super("win_lev_invert.svg", scope, provider);
		}
		
		@Override
		public String getName(){
			return Messages.getString( "FixedActions.windowing.invert.Name" );
		}

		@Override
		public String getCaption() {
			return getToolTipText();
		}

		@Override
		public String getGroupName() {
			return IMAGE_DISPLAY_GROUP;
		}

		@Override
		public String getToolTipText() {
			return Messages.getString( "FixedActions.windowing.invert.ToolTip" );
		}
		
		@Override
		public KeyShortcut getDefaultShortcut() {
			return new KeyShortcut( KeyEvent.VK_I, KeyEvent.ALT_MASK );
		}
		
		@Override
		public boolean perform( Component uiComponent ) {
			notifyActionPerformed();
			// One event object is built once and sent to every display in the loop.
			TEvent te = new TEvent();
			te.id = TEvent.EVENTID_VISUAL_INVERT; // invert event
			List<VisDisplay2> displays = null;
			// A non-null scope wins, and the provider is asked only when the action was created
			// without a scope.
			if(scope != null){
				displays = getVisDisplays(scope);
			}
			else{
				displays = provider.getVisDisplays();
			}			
			// An empty display list sends no event. A null list would throw here.
			for( VisDisplay2 displ : displays ) {
				// Displays with no views still receive the event; only the last-modified marking
				// needs the view at index 0.
				if(displ.getVisViewCount() > 0){
					Vis2 vis = displ.getVisView(0);
					vis.makeTheLastModified();
				}
				TEventDispatch.sendEventToVis( displ, te, null, 4128 );
			}
			return true;
		}		
		
	}
	
	@Override
	protected PAction createDataAction(PDataScope scope,
			PDataProvider dataProvider) {
		return new InvertAction( scope, dataProvider );
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] {PDataScope.CurrentDisplay};
	}

	@Override
	public String getID() {
		return ID;
	}
}
