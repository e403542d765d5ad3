/*
 * Resizes each registered component by its edges. mouseMoved finds which edges lie under the
 * pointer and sets a matching cursor, and a left-button press records the starting bounds and
 * screen point. mouseDragged then recomputes the bounds from that start and the drag distance, and
 * mouseReleased ends the drag and refreshes the cursor. The edge flags, saved cursor and drag
 * state are held once for all registered components, so one drag runs at a time.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Lets the user resize registered components (usually undecorated windows) by dragging their
 * edges: a press within the drag insets of an edge or corner starts the resize. The size stays at
 * least the minimum size and, if bounded by the parent, within the parent (the screen for a
 * window).
 */
public class ComponentResizer extends MouseAdapter {

	private static final int DEFAULT_DRAG_INSET = 5;

	/**
	 * How far inside each edge a press still counts as grabbing that edge.
	 */
	private Insets dragInsets = new Insets(DEFAULT_DRAG_INSET, DEFAULT_DRAG_INSET, DEFAULT_DRAG_INSET,
			DEFAULT_DRAG_INSET);

	/**
	 * The smallest size a drag may produce; it defaults to twice the inset, 10 x 10.
	 */
	private Dimension minimumSize = new Dimension(DEFAULT_DRAG_INSET * 2, DEFAULT_DRAG_INSET * 2);

	private boolean sizeBoundedByParent = false;

	/** edges being dragged: bit 1 left, 2 top, 4 right, 8 bottom */
	private int direction;

	/**
	 * The cursor the component had before a resize cursor replaced it; it is null while nothing is
	 * replaced.
	 */
	private Cursor sourceCursor;

	private boolean resizing;

	private Rectangle startBounds;

	private Point startPoint;

	private static final int LEFT = 1;
	private static final int TOP = 2;
	private static final int RIGHT = 4;
	private static final int BOTTOM = 8;

	public void registerComponent(Component... components) {
		for (Component component : components) {
			component.addMouseListener(this);
			component.addMouseMotionListener(this);
		}
	}

	public void deregisterComponent(Component... components) {
		for (Component component : components) {
			component.removeMouseListener(this);
			component.removeMouseMotionListener(this);
		}
	}

	public Insets getDragInsets() {
		return (Insets) dragInsets.clone();
	}

	public void setDragInsets(Insets dragInsets) {
		this.dragInsets = (Insets) dragInsets.clone();
	}

	public Dimension getMinimumSize() {
		return new Dimension(minimumSize);
	}

	public void setMinimumSize(Dimension minimumSize) {
		this.minimumSize = new Dimension(minimumSize);
	}

	public boolean isSizeBoundedByParent() {
		return sizeBoundedByParent;
	}

	public void setSizeBoundedByParent(boolean sizeBoundedByParent) {
		this.sizeBoundedByParent = sizeBoundedByParent;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// While dragging, the direction and cursor must stay as they were at the press.
		if (resizing) {
			return;
		}
		Component source = e.getComponent();
		direction = getDirection(source, e.getPoint());
		if (direction == 0) {
			if (sourceCursor != null) {
				source.setCursor(sourceCursor);
				sourceCursor = null;
			}
		} else {
			if (sourceCursor == null) {
				sourceCursor = source.getCursor();
			}
			source.setCursor(Cursor.getPredefinedCursor(getCursorType(direction)));
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (!resizing && sourceCursor != null) {
			e.getComponent().setCursor(sourceCursor);
			sourceCursor = null;
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The direction comes from the last mouseMoved. A press outside every edge, or with
		// another button, starts nothing.
		if (direction == 0 || !SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
		resizing = true;
		Component source = e.getComponent();
		startBounds = source.getBounds();
		// Screen coordinates are used because the component moves during the drag, which would
		// shift a point given in its own coordinates.
		startPoint = e.getLocationOnScreen();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (!resizing) {
			return;
		}
		resizing = false;
		// Refreshes the direction and cursor for the release point, possibly restoring the saved
		// cursor.
		mouseMoved(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!resizing) {
			return;
		}
		Point point = e.getLocationOnScreen();
		int dx = point.x - startPoint.x;
		int dy = point.y - startPoint.y;
		Rectangle bounds = new Rectangle(startBounds);
		if ((direction & LEFT) != 0) {
			// The right edge stays put while the left one follows the pointer. E.g. x 100, width
			// 300, minimum 10 and dx 295 give width 10 and x 390, so the right edge stays at 400.
			int width = Math.max(minimumSize.width, startBounds.width - dx);
			bounds.x = startBounds.x + startBounds.width - width;
			bounds.width = width;
		}
		if ((direction & RIGHT) != 0) {
			bounds.width = Math.max(minimumSize.width, startBounds.width + dx);
		}
		if ((direction & TOP) != 0) {
			int height = Math.max(minimumSize.height, startBounds.height - dy);
			bounds.y = startBounds.y + startBounds.height - height;
			bounds.height = height;
		}
		if ((direction & BOTTOM) != 0) {
			bounds.height = Math.max(minimumSize.height, startBounds.height + dy);
		}
		Component source = e.getComponent();
		if (sizeBoundedByParent) {
			bounds = bound(source, bounds);
		}
		source.setBounds(bounds);
		source.validate();
	}

	/**
	 * Cuts the bounds to the parent's area: the screen of a window, else the parent's size.
	 */
	private Rectangle bound(Component source, Rectangle bounds) {
		Rectangle area;
		if (source instanceof Window) {
			// A window is bounded by the screen of its graphics configuration, or by the usable
			// desktop area when it has none.
			area = source.getGraphicsConfiguration() != null ? source.getGraphicsConfiguration().getBounds()
					: GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		} else if (source.getParent() != null) {
			// The parent's size at origin 0,0 matches the child's bounds, which are in the
			// parent's coordinates.
			area = new Rectangle(source.getParent().getSize());
		} else {
			return bounds;
		}
		Rectangle result = bounds.intersection(area);
		// If the bounds lie wholly outside the area, the unbounded rectangle is kept rather than
		// an empty one.
		return result.isEmpty() ? bounds : result;
	}

	private int getDirection(Component source, Point p) {
		int result = 0;
		// The point is in the component's own coordinates. Near a corner two flags combine, e.g.
		// LEFT | TOP.
		if (p.x < dragInsets.left) {
			result |= LEFT;
		}
		if (p.x >= source.getWidth() - dragInsets.right) {
			result |= RIGHT;
		}
		if (p.y < dragInsets.top) {
			result |= TOP;
		}
		if (p.y >= source.getHeight() - dragInsets.bottom) {
			result |= BOTTOM;
		}
		return result;
	}

	private static int getCursorType(int direction) {
		switch (direction) {
		case LEFT:
			return Cursor.W_RESIZE_CURSOR;
		case RIGHT:
			return Cursor.E_RESIZE_CURSOR;
		case TOP:
			return Cursor.N_RESIZE_CURSOR;
		case BOTTOM:
			return Cursor.S_RESIZE_CURSOR;
		case LEFT | TOP:
			return Cursor.NW_RESIZE_CURSOR;
		case RIGHT | TOP:
			return Cursor.NE_RESIZE_CURSOR;
		case LEFT | BOTTOM:
			return Cursor.SW_RESIZE_CURSOR;
		case RIGHT | BOTTOM:
			return Cursor.SE_RESIZE_CURSOR;
		// Combinations not listed get the default cursor, such as LEFT | RIGHT when the component
		// is narrower than both insets together.
		default:
			return Cursor.DEFAULT_CURSOR;
		}
	}
}
