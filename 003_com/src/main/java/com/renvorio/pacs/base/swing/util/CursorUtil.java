package com.renvorio.pacs.base.swing.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.RootPaneContainer;

public class CursorUtil {

	// a hashtable saves the actual displayed cursor state for a set of 
	// Window or Applet instances. A set of components for a window or applet is 
	// synchronously blocked for concurrent calls. The hashtable avoids 
	// that multiple calls produces cursor state switches directly together 
	private static final Map<RootPaneContainer, Integer> rootPaneMap = new Hashtable<RootPaneContainer, Integer>();
	/**
	 * Each action source maps to the root panes it counted, so a reset decrements exactly those
	 * even if the hierarchy changed in between.
	 */
	private static final Map<Component, RootPaneContainer[]> actionSourceMap = new Hashtable<Component, RootPaneContainer[]>();

	public static synchronized boolean isWaitCursor( Component actionSource ){
		Component topParent = ComponentUtil.getTopLevelParentOrWindow( actionSource );
		if( !(topParent instanceof RootPaneContainer) ) {
			return false;
		}
		// An entry exists only while at least one wait call on that window is still pending.
		return rootPaneMap.get( topParent ) != null;
	}

	public static void setWaitCursor( Component actionSource ) {
		setCursor( actionSource, Cursor.WAIT_CURSOR );
	}

	public static void setCursor( Component actionSource, int cursorIndex ) {
		setCursor( actionSource, Cursor.getPredefinedCursor( cursorIndex) );
	}

	private static void setCursor( Component actionSource, Cursor cursor  ) {
		setCursor( actionSource, true, cursor );
	}

	public static void resetWaitCursor( Component actionSource ) {
		resetCursor( actionSource, true );
	}

	public static void resetCursor( Component actionSource ) {
		// This passes true, the same as resetWaitCursor, so every cursor set here is reset the
		// same way.
		resetCursor( actionSource, true );
	}

	private static synchronized void setCursor(final Component actionSource, final boolean includingParentWindow, final Cursor cursor) {
		RootPaneContainer[] rootPanes = findRootPaneContainerParents( actionSource, includingParentWindow );
		assert rootPanes != null : "The passed set-Component was null or did not have any Window/Applet parent!";
		for (RootPaneContainer rootPane : rootPanes) {
			// the rootPane instances for the actionSource and its parent Windows are counted in the rootPaneMap
			if( incrementCallCounter(rootPane) <= 1 ) {
				// only the first pending call for a Window/Applet rootPane changes the cursor
				setGlassPaneCursor( rootPane, cursor );
			}
			// save the rootPanes for the actionSource for later unset call
			actionSourceMap.put( actionSource, rootPanes);
		}
	}

	private static synchronized void resetCursor(Component actionSource, boolean includingParentWindow ) {
		RootPaneContainer[] rootPanes = null;
		if( actionSource != null ) {
			rootPanes = actionSourceMap.get( actionSource );
		}
		if( rootPanes == null ) {
			// With no stored entry the panes are searched again; if none of them has a counter,
			// the decrement throws IllegalStateException.
			rootPanes = findRootPaneContainerParents( actionSource, includingParentWindow );
		} else {
			actionSourceMap.remove( actionSource );
		}
		assert rootPanes != null : "The passed reset-Component was null or did not have any Window/Applet parent!";
		for (RootPaneContainer rootPane : rootPanes) {
			// The entry is removed at zero so that isWaitCursor reports false again.
			if( decrementCallCounter(rootPane) <= 0 ) {
				setGlassPaneCursor( rootPane, Cursor.getDefaultCursor() );
				rootPaneMap.remove( rootPane );
			}
		}
	}

	/**
	 * Returns all {@link RootPaneContainer} instances for a given component,
	 * using the includingParentWindows setting.
	 */
	private static RootPaneContainer[] findRootPaneContainerParents( Component actionSource, boolean includingParentWindow ) {
		List<RootPaneContainer> rootPaneList = new ArrayList<RootPaneContainer>();
		findRootPaneContainerParents(actionSource, rootPaneList, includingParentWindow);
		return rootPaneList.toArray( new RootPaneContainer[rootPaneList.size()] );
	}

	private static void findRootPaneContainerParents( Component component, List<RootPaneContainer> rootPaneList, boolean includingParentWindow ) {
		if( component instanceof RootPaneContainer ) {
			rootPaneList.add( (RootPaneContainer) component );
			if( !includingParentWindow ) {
				// stop collecting rootpanes after the first rootpane was found
				return;
			} else if (component instanceof Dialog && ((Dialog)component).isModal() ) {
				// if a rootPaneContainer was found and the current component is a modal,
				// we don't need to go up the hierarchy any further
				return;
			}
		}
		Component parentWindow = ComponentUtil.getTopLevelParentOrWindow( component );
		// The parent check stops the recursion once the top of the hierarchy returns the component
		// itself.
		if (parentWindow != null && parentWindow != component ) {
			findRootPaneContainerParents(parentWindow, rootPaneList, includingParentWindow);
		}
	}

	private static void setGlassPaneCursor(final RootPaneContainer rootPane, final Cursor cursor ) {
		EventUtil.invoke(new Runnable() {
				@Override
				public void run() {
					// The glass pane is shown only for a non-default cursor, so it takes the
					// cursor and blocks mouse input while waiting.
					boolean on = (cursor!=Cursor.getDefaultCursor());
					rootPane.getGlassPane().setCursor( cursor );
					rootPane.getGlassPane().setVisible( on );
				}
			});
	}

	private static int incrementCallCounter( RootPaneContainer rootPane ) {
		return changeCallCounter( rootPane, true );
	}

	private static int decrementCallCounter( RootPaneContainer rootPane ) {
		return changeCallCounter( rootPane, false );
	}

	private static int changeCallCounter( RootPaneContainer rootPane, boolean increment ) {
		int newCounter;
		Integer counter = rootPaneMap.get( rootPane );
		if( counter == null ) {
			// the map have to contain the rootpane during the decrement call
			if( !increment ) {
				// A decrement without a prior increment means set and reset calls are unbalanced.
				throw new IllegalStateException( "There is no Window/Applet for passed rootPane in Map: " + rootPaneMap + ", rootPane is " + rootPane + "");
			}
			counter = 0;
		} 
		if( increment ) {
			newCounter = counter + 1;
		} else {
			newCounter = counter - 1;
		}
		rootPaneMap.put( rootPane, newCounter );
		return newCounter;
	}
}
