package com.renvorio.pacs.base.swing.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;

/**
 * Util that provides methods for component and window access
 */
public abstract class ComponentUtil {

	public static final String COMPONENT_ID_PROPERTY_KEY = "componentID";

	/*
	 * This method returns the first top level window in the parent hierarchy.
	 * If there is no window parent it returns the top most parent component
	 */
	static Component getTopLevelParentOrWindow( Component component ) {
		if( component == null ) {
			return component;
		}
		Component currentComp = null;
		while(true) {
			// Menu elements climb through the invoker or owning component so a popup still reaches
			// the window that opened it.
			currentComp = getParentExtended( component);
			// if the top comp component is a top level window, it can be returned directly
			if( currentComp instanceof Window ) {
				// A Window is returned even when it has further parents, so owned dialogs stop at
				// themselves rather than at their owner.
				return currentComp;
			}
			// if the next component is null, the current topComp is the top parent
			if( currentComp == null ) {
				// With no Window above, the highest non-null ancestor is returned; a component
				// without any parent returns itself.
				return component;
			}
			component = currentComp;
		} 
	}

	/**
	 * Returns the top level {@link Window} class component for the passed
	 * component.<br>
	 * If the passed component is already a <b>Window</b> instance the passed
	 * <b>component</b> will be returned
	 * If the given component has no Window parent the return value will be null
	 */
	public static Window getWindowForComponent( Component component ) {
		Object object = getTopClassForComponent( component, Window.class );
		if( object instanceof Window ) {
			return (Window) object;
		}
		return null;
	}

	/*
	 * finds the topLevel Component for this Component If there is no topLevel
	 * component the input will be returned
	 */
	private static Component getTopClassForComponent( Component component, Class<?> topClass ) {
		Component currentComponent = component;
		Component nextComp = component;
		while(true) {
			// if the nextComp is null the current comp is the top level container
			if( nextComp == null ) {
				break;
			}
			currentComponent = nextComp;
			// stop if the current class is an instance of the searched top level container
			if( topClass != null && topClass.isAssignableFrom( currentComponent.getClass() ) ) {
				break;
			}
			nextComp = getParentExtended( currentComponent );
		}
		if( currentComponent == null ) {
			currentComponent = component;
		}
		// special case if nextComp is not the top level at all
		// ( it can be everything or even null )
		if( topClass != null  
		&&( currentComponent == null 
				|| !topClass.isAssignableFrom( currentComponent.getClass() ) ) ) {
			return null;
		}
		return currentComponent;
	}


	/*
	 * some components are directly derived from MenuElement.
	 * These components need special handling when accessing the
	 * parent directly
	 */
	private static Component getParentExtended( Component component ) {
		if( component instanceof MenuElement ) {
			// in the menu case the component hierarchy is not 
			// complete parents can be null before hitting a window
			if( component instanceof JPopupMenu ) {
				// A popup menu's Swing parent is not the invoking window, so the walk continues
				// from its invoker; a popup without an invoker ends the walk with null.
				component = ((JPopupMenu) component).getInvoker();
			} else {
				component = ((MenuElement) component).getComponent();
			}
		} 
		return component == null ? null : component.getParent();
	}

	/**
	 * Returns the deepest contained component at the passed location.
	 */
	public static Component getDeepComponentAt( Container container, Point screenPosition ) {
		int positionX = screenPosition.x;
		int positionY = screenPosition.y;
		Component component = null;
		Container containerToIterate = container;
		while( containerToIterate != null ) {
			// The point is made relative to each container in turn by subtracting its offset, so
			// the caller passes a position in the outer container's coordinates.
			positionX -= containerToIterate.getX();
			positionY -= containerToIterate.getY();
			if (containerToIterate instanceof JRootPane ) {
				component = ((JRootPane)containerToIterate).getContentPane();
			} else if (containerToIterate instanceof JTabbedPane ) {
				// special method to get the current component for the calculated location. 
				// this method is more efficient then a wide loop over all tab components
				JTabbedPane tabbedPane = (JTabbedPane) containerToIterate;
				int tabID = tabbedPane.indexAtLocation( positionX, positionY);
				// indexAtLocation returns -1 when the point is not over a tab, so the selected
				// page is used instead.
				if( tabID < 0 || tabID >= tabbedPane.getTabCount() ) {
					component = tabbedPane.getSelectedComponent();
				} else {
					component = tabbedPane.getComponentAt( tabID );
				}
			} else {
				component = containerToIterate.getComponentAt( positionX, positionY );
			}
			if( component instanceof Container ) {
				// getComponentAt returns the container itself when no child is hit; that container
				// is then the deepest match and the loop would otherwise never end.
				if( containerToIterate != component ) {
					containerToIterate = (Container) component;
				} else {
					return component;
				}
			} else {
				// A special case is a JTabbedPane which contains only Labels as tabComponents
				if( component == null && containerToIterate.getParent() instanceof JTabbedPane ) {
					return containerToIterate;
				}
				containerToIterate = null;
			}
		}
		return component;
	}

	/**
	 * Returns the index if the component is part of the container or -1 if not.
	 * This method is symmetrical to the Container.getComponent(int) method
	 */
	private static int getComponentIndex( Container container, Component component ) {
		Component currentComp;
		for (int idx=0; idx<container.getComponentCount();idx++) {
			currentComp = container.getComponent( idx);
			if( currentComp == component ) {
				return idx;
			}
		}
		return -1;
	}

	/**
	 * Returns the current size of the component, if the size is zero or
	 * negative the preferred size will be returned
	 *
	 * @see JComponent#getPreferredSize()
	 * @see Component#getSize()
	 */
	public static Dimension getSize( Component component ) {
		Dimension d = component.getSize();
		// A component that has not been laid out has zero size, so the preferred size stands in
		// for it.
		if( d == null || d.width <= 0 || d.height <= 0 ) {
			d = component.getPreferredSize();
		}
		return d;
	}

	/**
	 * The key for the textual identifier for a swing component have to be equal
	 * for the automatic search of an equal component.
	 * The stored object for the key is expected to be a String.
	 */
	public static String getComponentID( Component component ) {
		if( component instanceof JComponent ) {
			// A client property that is not a String causes a ClassCastException here.
			return (String)((JComponent)component).getClientProperty( COMPONENT_ID_PROPERTY_KEY );
		} else {
			// Components that are not JComponents have no client properties, so their name serves
			// as the ID.
			return component.getName();
		}
	}
}
