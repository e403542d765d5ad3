package com.dordarex.gui.util;

import com.renvorio.pacs.base.swing.util.ComponentUtil;
import com.dordarex.config.LayoutConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * Adjust the location of a window so that this will be
 * visible also on multiple screen systems after we explicitly set the location.
 * 
 */
public abstract class LocationUtil {

	/**
	 * @return The default modal dialog size, derived from the
	 *         configured screen width and height.
	 * 
	 */
	public static Dimension getDefaultDialogSize() {
		final LayoutConfig layout = LayoutConfig.getInstance();
		// Half the configured screen width and three quarters of its height, e.g. 1920x1200 gives
		// 960x900.
		return new Dimension(1*layout.getScreenWidth()/2, 3*layout.getScreenHeight()/4);
	}

	/**
	 * @return The mouse pointer location, referred to
	 *         x=0,y=0 with respect to virtual whole screen area.
	 */
	public static Point getCurrentAbsoluteMousepointerLocation() {
		// MouseInfo.getPointerInfo returns null in headless mode or without a mouse, so this would
		// throw there.
		PointerInfo mousePointerInfo = MouseInfo.getPointerInfo();
		return mousePointerInfo.getLocation();  
	}

	/**
	 * 
	 * @param c
	 * @return if component is shown on the screen which has the
	 * mousepointer
	 */
	public static boolean isOnCurrentMonitor(Component c) {
		// A component with no parent, zero width or not showing has no location on screen and is
		// never reported as on the current monitor.
		if (c.getParent() == null || c.getWidth() <= 0 || !c.isShowing()) {
			return false;
		}
		// getAbsoluteMonitorRectangle can return null when no monitor contains the tested points,
		// and r.contains then throws.
		Rectangle r = getAbsoluteMonitorRectangle(
				c.getLocationOnScreen(), c.getSize());
		Point m = getCurrentAbsoluteMousepointerLocation();
		return r.contains(m);  
	}

	/**
	 * Return the "best" location for a (ownerless) modal dialog, on the
	 * monitor where the mouse pointer currently is.
	 * 
	 * @return The "best" location for a (ownerless) modal dialog.
	 * 
	 */
	public static Point getProposedDialogLocationCenter() {
		// Only x is used to pick the monitor, so any y works.
		final int x = someAbsoluteXOnCurrentMonitor();
		final int y = 0; // Does not matter for getBestJVisionMonitorCenter.
		return LayoutConfig.getInstance()
				.getBestJVisionMonitorCenter(
						new Point(
								x, y)); 
	}

	/**
	 * After this call, the <code>window</code> will have the max. same widh/height as
	 * parent (if <code>window</code> is larger), and will be completely over
	 * <code>parent</code> (if <code>window</code> would not fit, it will be
	 * dragged - without resizing - inside of <code>parent</code>).
	 * 
	 * @param window  the window to adjust location and size.
	 * @param parent The moveable parent.
	 */
	public static void ensureVisibleLocationOverParent(
			Window window, Window parent) {
		Rectangle windowRectangle = LocationUtil.getBounds(window);
		Rectangle parentRectangle = LocationUtil.getBounds(parent);
		Rectangle newWindowRectangle =
				ensureVisibleLocationOverParent(windowRectangle, parentRectangle);
		window.setBounds(newWindowRectangle);
	}

	/**
	 * @param windowRectangle The rectangle in  "absolute locations".
	 * @param parentRectangle The rectangle in  "absolute locations".
	 * @return same as <code>windowRectangle</code>, but adjusted in
	 *         size/location to not exceed <code>parentRectangle</code>.
	 */
	public static Rectangle ensureVisibleLocationOverParent(
			Rectangle windowRectangle, Rectangle parentRectangle) {
		// Works on a clone so the caller's rectangle is never changed.
		Rectangle newWindowRectangle = (Rectangle) windowRectangle.clone();
		// Size is reduced first so the later shifts can always fit the window inside the parent.
		if (windowRectangle.width > parentRectangle.width) {
			newWindowRectangle.width = parentRectangle.width;
		}
		if (windowRectangle.height > parentRectangle.height) {
			newWindowRectangle.height = parentRectangle.height;
		}
		// Move the window only if it is not completely over parent (yet,
		// after possibly resize/down to size of parent).
		if (newWindowRectangle.x < parentRectangle.x) {                
			newWindowRectangle.x = parentRectangle.x; 
		}
		if (newWindowRectangle.y < parentRectangle.y) {                
			newWindowRectangle.y = parentRectangle.y; 
		}
		// Else-> Move the window to parent right.
		if (newWindowRectangle.x + newWindowRectangle.width >
		parentRectangle.x + parentRectangle.width) {
			// Example: parent x 0 width 100, window x 80 width 40 moves to x 60.
			newWindowRectangle.x =
					parentRectangle.x + parentRectangle.width -
					newWindowRectangle.width;
		}
		if (newWindowRectangle.y + newWindowRectangle.height >
		parentRectangle.y + parentRectangle.height) {
			newWindowRectangle.y =
					parentRectangle.y + parentRectangle.height -
					newWindowRectangle.height;
		}
		return newWindowRectangle;
	}

	/**
	 * @param r Preferred window rectangle location.
	 * @return corrected rectangle location which is most probably on screen (heuristic).
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("NP_NULL_PARAM_DEREF")
	public static Rectangle ensureVisibleLocation(Rectangle r) {
		Rectangle monitor = LocationUtil.getAbsoluteMonitorRectangle(
				new Point(r.x, r.y),
				new Dimension(r.width, r.height));
		// If no monitor contains the tested points, the first raster screen is used as a fallback;
		// with no screen at all, r is returned unchanged.
		if (monitor == null) {
			Rectangle[] monitors = getMonitorRectangles();
			if (monitors != null && monitors.length > 0) {
				monitor = monitors[0];
			}
		}
		if (monitor == null) {
			return r;
		} else {
			return ensureVisibleLocationOverParent(r, monitor);
		}
	}

	/**
	 * @param child
	 * @return Swing alignment constant for placement of balloon, best radiating out
	 * of child.
	 */
	public static int getAlignmentSwingConstant(Component child) {
		// Child must have a parent, or this throws on the null parent.
		final Container parent = child.getParent();
		// Relative heuristic:
		final boolean horizontal = child.getWidth() > child.getHeight();
		if (horizontal) {
			if (child.getY() > parent.getHeight()/2) { // Below center
				return SwingConstants.SOUTH;
			} else { // Upper side
				return SwingConstants.NORTH;
			}
		} else {
			if (child.getX() > parent.getWidth()/2) { // Right side
				return SwingConstants.EAST;
			} else { // Left side
				return SwingConstants.WEST;
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @param c
	 * @return the bounds of a component; if the component is not yet displayed
	 *         on screen, may fall down to return x=0, y=0, width=preferredWidth,
	 *         height=preferredHeight.
	 * 
	 */
	public static Rectangle getBounds(Component c) {  
		// Component.getBounds returns a new Rectangle, so changing it here does not touch the
		// component.
		Rectangle r = c.getBounds();
		// An unlaid-out component keeps its x and y but takes its size from getSize.
		if (r.width <= 0 || r.height <= 0) {
			Dimension d = getSize(c);
			r.width = d.width;
			r.height = d.height;
		}           
		return r;
	}

	/**
	 * @param c
	 * @return The component size, also if not yet displayed on screen.
	 * 
	 *       
	 */
	public static Dimension getSize(Component c) {
		return ComponentUtil.getSize(c);
	}

	/**
	 * @return Some absolute screen location x-value which is
	 * with respect to virtual whole screen area, and which is
	 * inside of the current monitor as we found it.
	 */
	private static int someAbsoluteXOnCurrentMonitor() {
		PointerInfo mousePointerInfo = MouseInfo.getPointerInfo();
		return mousePointerInfo.getLocation().x; // with respect to overall area
	}

	private static Rectangle[] getMonitorRectangles() {
		// Only raster screens count, so printers and image buffers are skipped; the result can be
		// empty.
		GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		List<Rectangle> list = new ArrayList<Rectangle>(devices.length);
		for (GraphicsDevice d : devices) {
			if (d.getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
				list.add(d.getDefaultConfiguration().getBounds());
			}
		}
		return list.toArray(new Rectangle[list.size()]);
	}

	/**
	 * Returns the first monitor in device order that contains the point, or null.
	 */
	private static Rectangle find(Point absoluteLocation, Rectangle[] monitors) {
		for (Rectangle monitor : monitors) {
			if (monitor.contains(absoluteLocation)) {
				return monitor;
			}
		}
		return null;
	}

	/**
	 * @param absoluteLocation the absolute location.
	 * @param size Optional rectangle size.
	 * @return The rectangular monitor area the absolute location is on screen; null if
	 *         the absolute location is somewhere in the clear.
	 */
	public static Rectangle getAbsoluteMonitorRectangle(Point absoluteLocation,
			Dimension size) {
		// Heuristic: look if several relevant points are contained in the
		// bounds of a monitor.
        Rectangle[] monitors = getMonitorRectangles();
        Rectangle monitorBounds;
		// Points are tested in order of reliability: the center, then the upper left corner, then
		// the lower right corner.
		if (size != null) {
			// 1. Check the center of the rectangle: We are starting from the
			// assumption that the window is smaller than one monitor.
			Point absoluteLocationCenter =
					new Point(absoluteLocation.x + size.width/2,
							absoluteLocation.y + size.height/2);
			if ((monitorBounds = find(absoluteLocationCenter, monitors)) != null) {
				return monitorBounds;
			}
		}
		Point absoluteLocationLeftUpper = new Point(absoluteLocation);
		if ((monitorBounds=find(absoluteLocationLeftUpper, monitors)) != null) {
			return monitorBounds;
		}
		if (size != null) {
			// The point one past the lower right corner is tested, so a window ending exactly at a
			// monitor edge can match the next monitor over.
			Point absoluteLocationRightBottom =
					new Point(absoluteLocation.x + size.width,
							absoluteLocation.y + size.height);
			if ((monitorBounds=find(absoluteLocationRightBottom, monitors)) != null) {
				return monitorBounds;
			}
			// do not check width/height: If component width can be smaller
			// than min. dis. width or height: This would take the next right and the
			// next bottom monitor - and this is an ambiguity which can neither be resolved
			// rationally - any result we would choose here would be wrong - and we do not
			// want to favor any result.
		}
		return null;
	}


	/**
	 * Do nothing.
	 * 
	 */
	private LocationUtil() {
	}
}
