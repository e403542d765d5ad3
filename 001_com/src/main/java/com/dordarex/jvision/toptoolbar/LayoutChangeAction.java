/*
 * Static helpers that refresh the toolbar state of layout-related actions after a layout change.
 * notifyMainLayoutChanged re-fires selection on the variable, film and stripe main layout actions.
 * It then gathers the display layout actions from the registry and from every display, the layout
 * chooser actions, and each screen's variable layout actions and group, and fires an enabled
 * change on each one. notifyScreenLayoutChanged re-fires selection on each screen's variable
 * layout actions when the main layout is variable, then asks each screen's layout chooser to
 * update its component.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.enums.VariableLayout;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LayoutChangeAction {

	private static final ALogger LOGGER = ALogger.getLogger( LayoutChangeAction.class );
	
	/**
	 * Notifies that the current main layout changed
	 */
	public static void notifyMainLayoutChanged(){
		List<PAction> actions = new ArrayList<PAction>();
		// getActionNoException results are null-checked below, so a main layout type whose lookup
		// returns null is skipped.
		actions.addAll( Arrays.asList( 
				PActionRegistry.getActionNoException( MainLayoutActionProvider.getActionIDForType( MainLayoutType.variable ) ),
				PActionRegistry.getActionNoException( MainLayoutActionProvider.getActionIDForType( MainLayoutType.film ) ),
				PActionRegistry.getActionNoException( MainLayoutActionProvider.getActionIDForType( MainLayoutType.stripe ) ) ) );
		
		// Update main layout actions
		for( PAction action : actions ) {
			if( action != null ) {
				action.fireSelectionChanged();
			}
		}
		
		// update the enabled state of the layout actions
		actions.clear();
		for( DisplayLayoutDataActionProvider.DISPLAY_LAYOUT type : DisplayLayoutDataActionProvider.DISPLAY_LAYOUT.values() ) {
			// update registry actions
			actions.add( PActionRegistry.getDataAction( type.getActionID(), PDataScope.CurrentDisplay ) );
		}
		
		// update display actions need to be updated as well
		for( VisDisplay2 display : JVision2.getMainFrame().getAllDisplays() ) {
			for( DisplayLayoutDataActionProvider.DISPLAY_LAYOUT type : DisplayLayoutDataActionProvider.DISPLAY_LAYOUT.values() ) {
				// hasAction guards the display lookups, so only layout actions a display actually
				// holds are collected.
				if( display.hasAction( type.getActionID() ) ) {
					actions.add( display.getAction( type.getActionID() ) );
				}
			}
		}
		
		actions.add( PActionRegistry.getAction("DISPLAY_LAYOUT") );
		actions.add( PActionRegistry.getDataAction("VARIABLE_LAYOUT_CHOOSER", PDataScope.CurrentScreen) );
		actions.add( PActionRegistry.getDataAction("DISPLAY_LAYOUT_CHOOSER", PDataScope.CurrentDisplay) );
		
		for( VisScreen2 screen : JVision2.getMainFrame().getAllScreens() ) {
			for( VariableLayout layout : VariableLayout.values() ) {
				// Every VariableLayout action and the group action are taken from the screen
				// without a hasAction check, unlike the chooser just below.
				actions.add(screen.getAction(VariableLayoutActionProvider.getActionIDForType(layout)));
			}
			actions.add(screen.getAction("VARIABLE_LAYOUT_GROUP"));
			
			if(screen.hasAction("VARIABLE_LAYOUT_CHOOSER")){
				actions.add( screen.getAction("VARIABLE_LAYOUT_CHOOSER") );
			}
		}

		for( PAction action : actions ){
			action.fireEnabledChanged();
		}
	}
	
	/**
	 * Notifies that the layout of the screens changed
	 */
	public static void notifyScreenLayoutChanged(MainLayoutType mainLayout){
		List<PAction> actions = new ArrayList<PAction>();
		// For any main layout other than variable the list stays empty, and only the chooser
		// update below runs.
		if(mainLayout == MainLayoutType.variable){
			for( VisScreen2 screen : JVision2.getMainFrame().getScreens() ) {
				for( VariableLayout layout : VariableLayout.values() ) {
					actions.add(screen.getAction(VariableLayoutActionProvider.getActionIDForType(layout)));
				}
			}
		}
		for( PAction action : actions ) {
			action.fireSelectionChanged();
		}
		
		// Exceptions from the chooser updates are logged rather than thrown to the caller. A
		// failure on one screen also skips the screens after it.
		try {
			for( VisScreen2 screen : JVision2.getMainFrame().getScreens() ) {
				PAction action = PActionRegistry.getDataAction("VARIABLE_LAYOUT_CHOOSER", screen);
				// Only a chooser action of the VariableLayoutChooserAction type has its component
				// refreshed; other results are ignored.
				if(action instanceof VariableLayoutChooserDataAction.VariableLayoutChooserAction){
					((VariableLayoutChooserDataAction.VariableLayoutChooserAction) action).updateComponent();
				}
			}
		}
		catch (Exception e) {
			LOGGER.error( "Updating layout chooser failed", e );
		}
	}
}
