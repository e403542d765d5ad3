package com.renvorio.pacs.base.swing.util;

import com.renvorio.pacs.base.data.action.DataActionFactory;
import com.renvorio.pacs.base.data.action.IDataAction;
import com.renvorio.pacs.data.shared.lw.IDataInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Dynamic menu tool for {@link IDataAction} items.<br>
 * To create a menu instance use {@link  #createMenu}. <br>
 * Typically you can get an instance only by the
 * <code>createMenu</code> method. The returned instance can be used to add a
 * popup via the <code>showMenu</code>
 * 
 * @see DataActionFactory
 * @see IDataAction
 */
public class DataActionMenu {

	private static class ActionComp implements Comparator<IDataAction> {
		@Override
		public int compare( IDataAction o1, IDataAction o2 ) {
			// Sorts by descending priority: priorities 5 and 2 put the 5 first.
			return o2.getPriority() - o1.getPriority();
		}
	}

	private List<IDataAction> actions = new ArrayList<IDataAction>( 4 );
	private List<JMenuItem> additionalMenuItems;

	private DataActionMenu() {}

	/**
	 * Creates a new instance for menu data collection. Actions that are not
	 * allowed in the current installation will not be added.
	 * 
	 * @param addDefault
	 *            if <code>true</code> the default actions are added, otherwise
	 *            the default actions are not added
	 * @param additionalActions
	 *            Collection of strings to add actions specified by their string
	 *            code. ; may be <code>null</code>
	 * @param skipActions
	 *            Collection of String to exclude actions from the menu that are
	 *            specified by their string representation. If a not-allowed
	 *            action shall be added, it has to be added to the
	 *            additionalActionsList; may be <code>null</code>
	 *            
	 * @return A new instance of the DataActionMenu.
	 * @see DataActionFactory#getActions()
	 */
	public static DataActionMenu createMenu( boolean addDefault, Collection<String> additionalActions, Collection<String> skipActions ) {
		DataActionMenu menu = new DataActionMenu();
		if( addDefault ) {
			// Skipping ADD_TO_WORKLIST also drops the legacy and UWL worklist variants of that
			// action.
			boolean skipAddToWorklistAction = skipActions != null && skipActions.contains( "ADD_TO_WORKLIST" );
			for( IDataAction act : DataActionFactory.getInstance().getActions() ) {
				String code = act.getActionCode();
				if( skipActions != null && skipActions.contains( code ) ) {
					continue;
				} else if( skipAddToWorklistAction
						&& (code.equals( "ADD_TO_LEGACY_WORKLIST" )
								|| code.startsWith( "ADD_TO_UWL_WORKIST" )) ) {
					continue;
				}
				
				// Default actions are filtered by isAllowed, but actions listed in
				// additionalActions are added without that check, which lets a disallowed action
				// be named explicitly.
				if (act.isAllowed())
					menu.actions.add( act );
			}
		}
		if( additionalActions != null ) {
			for( String code : additionalActions ) {
				// Codes the factory does not know are skipped silently.
				IDataAction action = DataActionFactory.getInstance().getActionForCode( code );
				if( action != null ) {
					menu.actions.add( action );
				}
			}
		}
		// Actions added later through addMenuItem are appended after this sort and keep their
		// insertion order.
		Collections.sort( menu.actions, new ActionComp() );
		return menu;
	}

	/**
	 * Adds the given actions to the already defined actions
	 *
	 * @param action The action for the new popup item
	 */
	public void addMenuItem( IDataAction action ) {
		actions.add( action );
	}
	
	/**
	 * Adds the given menu item to the dynamic list
	 *
	 * @param item The menuItem for the new popup item
	 */
	public DataActionMenu addMenuItem( JMenuItem item ) {
		if( additionalMenuItems == null ) {
			additionalMenuItems = new ArrayList<>( 4 );
		}
		additionalMenuItems.add( item );
		return this;
	}

	/**
	 * Pops up the menu at position (x,y) relative to <code>comp</code> with actions
	 * {@link IDataAction} and selected worklistData
	 *
	 * @param x
	 *            the position relative to comp to start the popup menu
	 * @param y
	 *            the position relative to comp to start the popup menu
	 * @param comp
	 *            the component to get the window, which the popup belongs to
	 * @param selectedData
	 *            the current selected objects to perform the actions on
	 */
	public void showMenu( int x, int y, Component comp, List<? extends IDataInfo> selectedData ) {
		showMenu(x, y, comp, selectedData, null);
	}
	
	/**
	 * Pops up the menu at position (x,y) relative to <code>comp</code> with actions
	 * {@link IDataAction} and selected worklistData
	 *
	 * @param x
	 *            the position relative to comp to start the popup menu
	 * @param y
	 *            the position relative to comp to start the popup menu
	 * @param comp
	 *            the component to get the window, which the popup belongs to
	 * @param selectedData
	 *            the current selected objects to perform the actions on
	 * @param executionContext
	 *            the context passed to the performed action; may be <code>null</code>
	 */
	public void showMenu( int x, int y , Component comp, List<? extends IDataInfo> selectedData, Object executionContext ) {
		JPopupMenu menu = new JPopupMenu();
		for( IDataAction el : actions ) {
			// A new popup is built on every call so each item is bound to the current selection
			// and context.
			menu.add( new JMenuItem( new PopupAction( el, executionContext, comp, selectedData ) ) );
		}
		if (additionalMenuItems != null) {
			// The same extra JMenuItem instances are reused on every show, and they appear after
			// all data actions.
			additionalMenuItems.forEach( menuItem -> menu.add( menuItem ) );
		}
		menu.show( comp, x, y );
	}
	
	public static class PopupAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private IDataAction action;
		private Object executionContext;
		private Component comp;
		private List<? extends IDataInfo> selectedData;

		public PopupAction( IDataAction action, Object executionContext, Component comp, List<? extends IDataInfo> selectedData ) {
			super( action.toString() );
			this.comp = comp;
			this.selectedData = selectedData;
			this.executionContext = executionContext;
			this.action = action;
		}

		@Override
		public void actionPerformed( ActionEvent e ) {
			// The wait cursor is reset in finally so that a failing action cannot leave the window
			// blocked.
			CursorUtil.setWaitCursor( comp );
			try {
				action.perform(new IDataAction.DefaultActionContext( comp, executionContext ), selectedData );
			} finally {
				CursorUtil.resetWaitCursor( comp );
			}
		}
	}
}
