/*
 * Arranges components in horizontal rows of fixed height. Each component's row, anchor, position
 * and width come from a ToolbarContainerLayoutConstraint kept for it in the constraints map.
 * layoutContainer asks getLayoutBounds for one rectangle per component. Each row is placed on its
 * own: its components are sorted by anchor position and given their preferred bounds, then walked
 * left to right so minimizeOverlap can push neighbours apart through moveLeft and moveRight,
 * shrinking resizeable toolbars when pushing is not enough. updateComponent then writes the final
 * bounds back into each registered constraint as fractions of the available width before applying
 * them, and the public move and fit methods work on a caller-supplied bounds map using the same
 * neighbour search, which finds neighbours by x alone.
 */
package com.renvorio.pacs.impaxee.toolbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.renvorio.pacs.impaxee.toolbar.ToolbarContainerLayoutConstraint.Anchor;

public class ToolbarContainerLayout implements LayoutManager2 {

	private static final int DEFAULT_HORZ_GAP = 4;

	private static final int DEFAULT_VERT_GAP = 4;

	/**
	 * Height in pixels of every row; rows are stacked with vertGap between them, so row n starts
	 * at the top inset plus n * (rowHeight + vertGap).
	 */
	private static final int DEFAULT_ROW_HEIGHT = 30;

	private int rowHeight;
	private int horzGap;
	private int vertGap;
	/**
	 * Holds a constraint for each component added through addLayoutComponent(Component, Object); a
	 * component without an entry falls back to the default row, anchor, position and width of
	 * ToolbarContainerLayoutConstraint.
	 */
	private Map<Component, ToolbarContainerLayoutConstraint> constraints;


	public ToolbarContainerLayout() {
		this(DEFAULT_ROW_HEIGHT, DEFAULT_HORZ_GAP, DEFAULT_VERT_GAP);
	}


	public ToolbarContainerLayout(int rowHeight, int horzGap, int vertGap) {
		this.rowHeight = rowHeight;
		this.horzGap = horzGap;
		this.vertGap = vertGap;
		this.constraints = new HashMap<Component, ToolbarContainerLayoutConstraint>();
	}


	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}


	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}


	/**
	 * Nothing is cached between calls: sizes and bounds are recomputed from the constraints and
	 * the container's current width each time, so there is nothing to clear.
	 */
	@Override
	public void invalidateLayout(Container target) {
	}


	/**
	 * The maximum equals the preferred size, so the container is never offered more room than its
	 * rows need.
	 */
	@Override
	public Dimension maximumLayoutSize(Container target) {
		return preferredLayoutSize(target);
	}


	@Override
	public Dimension preferredLayoutSize(Container target) {
		Dimension prefDim = new Dimension(0, 0);

		Insets insets = target.getInsets();
		prefDim.width += insets.left;
		prefDim.width += insets.right;
		prefDim.height += insets.top;
		prefDim.height += insets.bottom;

		if (target.getComponentCount() > 0) {
			// A row's width is the sum of its components' preferred widths plus one horzGap
			// between neighbours; for example, components of 100 and 50 in row 0 with gap 4 give
			// 154, and the widest row sets the width.
			Map<Integer, Integer> maxRowWidths = new HashMap<Integer, Integer>();

			for (Component c : target.getComponents()) {
				int row = getRow(c);
				int prefWidth = getPreferredBounds(target, c).width;

				Integer curMinWidth = maxRowWidths.get(row);
				if (curMinWidth == null) {
					maxRowWidths.put(row, prefWidth);
				} else {
					maxRowWidths.put(row, prefWidth + curMinWidth + horzGap);
				}
			}

			int lastRow = 0;
			int maxWidth = 0;

			// The height counts every row from 0 up to the highest used one, empty rows included:
			// components only in rows 0 and 2 give nRows 3 and, with the defaults, 3 * 30 + 2 * 4
			// = 98 plus the insets.
			for (Map.Entry<Integer, Integer> me : maxRowWidths.entrySet()) {
				if (me.getKey() > lastRow) {
					lastRow = me.getKey();
				}

				if (me.getValue() > maxWidth) {
					maxWidth = me.getValue();
				}
			}

			int nRows = lastRow + 1;
			prefDim.height += (nRows * rowHeight) + ((nRows - 1) * vertGap);
			prefDim.width += maxWidth;
		}

		return prefDim;
	}


	@Override
	public Dimension minimumLayoutSize(Container target) {
		// Same computation as preferredLayoutSize but with minimum widths, which for
		// non-resizeable components are their preferred widths.
		Dimension minDim = new Dimension(0, 0);
		Insets insets = target.getInsets();
		minDim.width += insets.left;
		minDim.width += insets.right;
		minDim.height += insets.top;
		minDim.height += insets.bottom;

		if (target.getComponentCount() > 0) {
			Map<Integer, Integer> maxRowWidths = new HashMap<Integer, Integer>();

			for (Component c : target.getComponents()) {
				int row = getRow(c);
				int minWidth = getMinimumBounds(target, c).width;

				Integer curMinWidth = maxRowWidths.get(row);
				if (curMinWidth == null) {
					maxRowWidths.put(row, minWidth);
				} else {
					maxRowWidths.put(row, minWidth + curMinWidth + horzGap);
				}
			}

			int lastRow = 0;
			int maxWidth = 0;

			for (Map.Entry<Integer, Integer> me : maxRowWidths.entrySet()) {
				if (me.getKey() > lastRow) {
					lastRow = me.getKey();
				}

				if (me.getValue() > maxWidth) {
					maxWidth = me.getValue();
				}
			}

			int nRows = lastRow + 1;
			minDim.height += (nRows * rowHeight) + ((nRows - 1) * vertGap);
			minDim.width += maxWidth;
		}

		return minDim;
	}


	@Override
	public void layoutContainer(Container target) {
		if (target.getComponentCount() > 0) {
			// All bounds are computed before any is applied, so overlap resolution sees a whole
			// row at once rather than a half-updated one.
			Map<Component, Rectangle> bounds = getLayoutBounds(target,
					Arrays.asList(target.getComponents()));
			if (bounds != null) {
				for (Map.Entry<Component, Rectangle> me : bounds.entrySet()) {
					updateComponent(target, me.getKey(), me.getValue());
				}
			}
		}
	}


	/**
	 * String constraints are not recorded; a component added this way has no entry and is laid out
	 * with default constraint values.
	 */
	@Override
	public void addLayoutComponent(String s, Component c) {
	}


	/**
	 * @param constraint
	 *            Expected to be {@code null} or an instance of
	 *            {@link ToolbarContainerLayoutConstraint}
	 */
	@Override
	public void addLayoutComponent(Component c, Object constraint) {
		if (constraint == null) {
			// A null constraint still gets a fresh default entry, so updateComponent has a
			// constraint to write the final position and width back into.
			constraints.put(c, ToolbarContainerLayoutConstraint.create());
		} else if (constraint instanceof ToolbarContainerLayoutConstraint) {
			constraints.put(c, (ToolbarContainerLayoutConstraint) constraint);
		} else {
			throw new IllegalArgumentException(
					"cannot add to layout: constraints must be a ToolbarLayoutConstraint");
		}
	}


	@Override
	public void removeLayoutComponent(Component c) {
		if (c != null) {
			constraints.remove(c);
		}
	}


	public int getRowHeight() {
		return rowHeight;
	}


	public int getVerticalGap() {
		return vertGap;
	}


	public int getHorizontalGap() {
		return horzGap;
	}


	public ToolbarContainerLayoutConstraint getConstraint(Component c) {
		return constraints.get(c);
	}


	/**
	 * Only components in the given collection get bounds, but the number of rows walked comes from
	 * all components of target. Each row uses its own map, so neighbour searches and overlap fixes
	 * never cross rows.
	 */
	public Map<Component, Rectangle> getLayoutBounds(Container target, Collection<Component> components) {
		Map<Component, Rectangle> bounds = new HashMap<Component, Rectangle>();

		if (target.getComponentCount() > 0) {
			int lastRow = getLastRow(target);

			for (int row = 0; row <= lastRow; row++) {
				Map<Component, Rectangle> boundsInRow = new HashMap<Component, Rectangle>();

				Collection<Component> componentsInRow = getComponentsInRow(components, row);
				Collection<Component> sortedComponents = getComponentsSortedByAnchorPosition(target, componentsInRow);

				// Components are visited in ascending anchor position, so when two land on the
				// same x the one placed first keeps it and only the later one is shifted.
				for (Component c : sortedComponents) {
					Rectangle prefBounds = getPreferredBounds(target, c);

					// Two components at the same x would be indistinguishable to getNextComponent
					// and getPreviousComponent, which use strict comparisons. The later one is
					// shifted one pixel at a time until its x is unique, so the walk below visits all.
					while (getComponentAtPos(boundsInRow, prefBounds.x) != null) {
						prefBounds.x++;
					}

					boundsInRow.put(c, prefBounds);
				}

				// Each step fixes the overlap between the current component and both of its
				// neighbours, working on bounds that earlier steps may already have moved or
				// shrunk.
				for (Component c = getNextComponent(null, boundsInRow); c != null; c = getNextComponent(
						c, boundsInRow)) {
					minimizeOverlap(target, c, boundsInRow, true);
				}

				bounds.putAll(boundsInRow);
			}
		}

		return bounds;
	}


	public boolean fitsIntoRow(Container target, Component c, int row) {
		// A component fits only when the row's free width is strictly larger than its minimum
		// width plus one gap: with 246 free and gap 4, a minimum of 200 fits but 242 does not,
		// since 246 > 246 is false.
		int unassignedWidth = getUnassignedWidth(target, row);
		return unassignedWidth > (getMinimumWidth(target, c) + horzGap);
	}


	public Map<? extends Component, Rectangle> moveToRow(Container target, Component c,
			Map<? extends Component, Rectangle> boundsMap, int targetRow, int pos) {

		// There are three outcomes. In the same row, c moves to x pos inside the given map, which
		// is returned. In another row with room, a new map is returned. Otherwise the result is
		// null.
		int sourceRow = getRow(c);
		if (sourceRow == targetRow) {
			boundsMap.get(c).x = pos;
			minimizeOverlap(target, c, boundsMap, true);
			return boundsMap;

		} else if (fitsIntoRow(target, c, targetRow)) {
			Rectangle rowBounds = getRowBounds(target, targetRow);
			int unassignedWidth = getUnassignedWidth(target, targetRow);
			int prefWidth = getPreferredWidth(target, c);
			int minWidth = getMinimumWidth(target, c);

			// The preferred width is limited by the free space but never goes below the minimum;
			// for example, minimum 80, preferred 200 and 150 free give 150.
			int width = Math.max(minWidth, Math.min(prefWidth, unassignedWidth));
			Rectangle bounds = new Rectangle(pos, rowBounds.y, width, rowBounds.height);
			Map<Component, Rectangle> newBoundsMap = new HashMap<Component, Rectangle>();
			// putAll copies the entries but not the Rectangles, so overlap fixing below also
			// changes rectangles held in the caller's map, while c's new rectangle exists only in
			// the returned map.
			newBoundsMap.putAll(boundsMap);
			newBoundsMap.put(c, bounds);
			minimizeOverlap(target, c, newBoundsMap, true);
			return newBoundsMap;

		} else {
			return null;
		}
	}


	public int moveRight(Container target, Component c,
			Map<? extends Component, Rectangle> boundsMap, int distance, boolean resize) {
		// Returns how far c's left edge actually moved; a component that is not a relocatable
		// toolbar returns 0 and is left unchanged.
		if (!isRelocatable(c)) {
			return 0;
		}

		Component next = getNextComponent(c, boundsMap);
		Rectangle nextBounds = next != null ? boundsMap.get(next) : null;
		Rectangle bounds = boundsMap.get(c);

		// The limit for c's right edge is the smaller of the right inset edge and the next
		// component's x minus the gap.
		int rightmost = target.getWidth() - target.getInsets().right;
		if (nextBounds != null && nextBounds.x - horzGap < rightmost)
			rightmost = nextBounds.x - horzGap;

		if (bounds.x + bounds.width + distance <= rightmost) {
			bounds.x += distance;
			return distance;
		} else {
			// When the full distance does not fit, c first takes the free space, then the next
			// component is pushed recursively, then with resize the next one shrinks, and finally
			// c shrinks. For example, c at x 100 width 50 with limit 160, distance 20, a fixed
			// next and c resizeable with minimum 30: moved is 10, c shrinks to 40, moved becomes
			// 20, and c ends at x 120 with its right edge still at 160.
			int movedDistance = Math.max(0, rightmost - (bounds.x + bounds.width));

			if (next != null) {
				if (isRelocatable(next)) {
					movedDistance += moveRight(target, next, boundsMap, distance - movedDistance,
							resize);
				}

				if (resize && movedDistance < distance && isResizeable(next) && nextBounds != null) {
					int nextResizeWidth = Math.max(getMinimumWidth(target, next), nextBounds.width
							- (distance - movedDistance));
					movedDistance += nextBounds.width - nextResizeWidth;
					// The next component shrinks from its left side: its x advances by exactly the
					// width it gave up, so its right edge stays put.
					nextBounds.x += nextBounds.width - nextResizeWidth;
					nextBounds.width = nextResizeWidth;
				}
			}

			if (resize && movedDistance < distance && isResizeable(c)) {
				int resizeWidth = Math.max(getMinimumWidth(target, c), bounds.width
						- (distance - movedDistance));
				movedDistance += bounds.width - resizeWidth;
				bounds.width = resizeWidth;
			}

			bounds.x += movedDistance;
			return movedDistance;
		}
	}


	public int moveLeft(Container target, Component c, Map<? extends Component, Rectangle> boundsMap,
			int distance, boolean resize) {
		// Mirrors moveRight; here the limit for c's left edge is the larger of the left inset and
		// the previous component's right edge plus the gap.
		if (!isRelocatable(c)) {
			return 0;
		}

		Component prev = getPreviousComponent(c, boundsMap);
		Rectangle prevBounds = prev != null ? boundsMap.get(prev) : null;
		Rectangle bounds = boundsMap.get(c);

		int leftmost = target.getInsets().left;
		if (prevBounds != null && prevBounds.x + prevBounds.width + horzGap > leftmost)
			leftmost = prevBounds.x + prevBounds.width + horzGap;

		if (bounds.x - distance >= leftmost) {
			bounds.x -= distance;
			return distance;
		} else {
			// For example, c at x 100 width 50 with limit 90, distance 20, a fixed previous and c
			// resizeable with minimum 30: moved is 10, x becomes 90, width shrinks to 40 and moved
			// becomes 20, so the left edge stops at the limit while the right edge moves from 150
			// to 130.
			int movedDistance = Math.max(0, bounds.x - leftmost);

			if (prev != null) {
				if (isRelocatable(prev)) {
					movedDistance += moveLeft(target, prev, boundsMap, distance - movedDistance,
							resize);
				}

				if (resize && movedDistance < distance && isResizeable(prev) && prevBounds != null) {
					int prevResizeWidth = Math.max(getMinimumWidth(target, prev), prevBounds.width
							- (distance - movedDistance));
					movedDistance += prevBounds.width - prevResizeWidth;
					// The previous component shrinks from its right side: x is kept and only the
					// width drops, which frees space at its right edge.
					prevBounds.width = prevResizeWidth;
				}
			}

			// x is shifted before c's own shrink, because that shrink only reduces width and must
			// not move the left edge further.
			bounds.x -= movedDistance;

			if (resize && movedDistance < distance && isResizeable(c)) {
				int resizeWidth = Math.max(getMinimumWidth(target, c), bounds.width
						- (distance - movedDistance));
				movedDistance += bounds.width - resizeWidth;
				bounds.width = resizeWidth;
			}

			return movedDistance;
		}
	}


	private boolean isResizeable(Component c) {
		// Only Toolbar instances consult their model; any other component counts as fixed width,
		// so its minimum width equals its preferred width.
		if (c instanceof Toolbar) {
			return ((Toolbar) c).getModel().isResizeable();
		} else {
			return false;
		}
	}


	private boolean isRelocatable(Component c) {
		// Components other than Toolbar are never moved by moveLeft or moveRight.
		if (c instanceof Toolbar) {
			return ((Toolbar) c).getModel().isRelocatable();
		} else {
			return false;
		}
	}


	private int getRow(Component c) {
		int row = ToolbarContainerLayoutConstraint.getDefaultRow();
		ToolbarContainerLayoutConstraint constraint = constraints.get(c);
		if (constraint != null) {
			row = constraint.getRow();
		}

		return row;
	}


	private Anchor getAnchor(Component c) {
		Anchor alignment = ToolbarContainerLayoutConstraint.getDefaultAnchor();
		ToolbarContainerLayoutConstraint constraint = constraints.get(c);
		if (constraint != null) {
			alignment = constraint.getAnchor();
		}

		return alignment;
	}


	/**
	 * @return Returns the component's relative position between the left and
	 *         right insets or, if the preferred value is at least 1.0, the
	 *         component's absolute position from the left inset.
	 */
	private int getAnchorPosition(Container target, Component c) {
		double pos = ToolbarContainerLayoutConstraint.getDefaultPosition();
		ToolbarContainerLayoutConstraint constraint = constraints.get(c);
		if (constraint != null) {
			pos = constraint.getPreferredPosition();
		}

		// For example, with width 500 and insets of 10 on each side: 0.25 gives 10 + (int)(480 *
		// 0.25 + 0.5) = 130, 40.0 gives 50, and a negative value gives 10.
		Insets insets = target.getInsets();
		if (pos >= 0 && pos < 1.0) {
			return insets.left
					+ (int) (((target.getWidth() - insets.left - insets.right) * pos) + 0.5);
		} else if (pos >= 1.0) {
			return insets.left + (int) pos;
		} else {
			return insets.left;
		}
	}


	private int getPosition(Container target, Component c) {
		Anchor anchor = getAnchor(c);
		int pos = getAnchorPosition(target, c);

		// The anchor decides which edge sits at the anchor position. For an anchor position of 130
		// and width 40, left gives x 130, center gives 130 - 20 = 110 and right gives 90.
		if (Anchor.left.equals(anchor)) {
			return pos;
		} else {
			int prefWidth = getPreferredWidth(target, c);
			int minWidth = getMinimumWidth(target, c);
			int width = prefWidth < minWidth ? minWidth : prefWidth;

			if (Anchor.center.equals(anchor)) {
				return pos - (int) ((width / 2.0) + 0.5);
			} else if (Anchor.right.equals(anchor)) {
				return pos - width;
			} else {
				return pos;
			}
		}
	}


	/**
	 * @return A preferred width value lower than 0 is interpreted as the
	 *         component's preferred width, a value from 0-1 is interpreted as
	 *         percentage of maximal available width (limited to the
	 *         component's preferred width) and a value greater/equal 1 is
	 *         interpreted as constant width.
	 */
	private int getPreferredWidth(Container target, Component c) {
		double width = ToolbarContainerLayoutConstraint.getDefaultWidth();
		ToolbarContainerLayoutConstraint constraint = constraints.get(c);
		if (constraint != null) {
			width = constraint.getPreferredWidth();
		}

		// For example, with 480 available, 0.5 gives 240, which is capped at a preferred width of
		// 200; 120.0 gives 120 whatever the preferred size.
		int prefWidth = c.getPreferredSize().width;

		if (width < 0.0) {
			return prefWidth;
		} else if (width >= 0.0 && width < 1.0) {
			int availWidth = target.getWidth() - target.getInsets().left
					- target.getInsets().right;
			int w = (int) ((availWidth * width) + 0.5);
			return w > prefWidth ? prefWidth : w;
		} else {
			return (int) width;
		}
	}


	/**
	 * @return Returns the preferred width of components which cannot be
	 *         resized and the minimum width of resizeable ones.
	 */
	private int getMinimumWidth(Container target, Component c) {
		// Because of this, a non-resizeable component can never shrink below the width
		// getPreferredWidth gives it.
		if (isResizeable(c)) {
			return c.getMinimumSize().width;
		} else {
			return getPreferredWidth(target, c);
		}
	}


	private Rectangle getRowBounds(Container target, int row) {
		Insets insets = target.getInsets();
		Rectangle bounds = new Rectangle();

		bounds.x = insets.left;
		// For example, with the defaults, row 2 starts at the top inset plus 68.
		bounds.y = insets.top + (row * (rowHeight + vertGap));
		bounds.width = target.getWidth() - insets.right - insets.left;
		bounds.height = rowHeight;

		return bounds;
	}


	private Rectangle getPreferredBounds(Container target, Component c) {
		int prefWidth = getPreferredWidth(target, c);
		int minWidth = getMinimumWidth(target, c);
		// The larger of the two widths is used, so a fraction that works out to 20 pixels for a
		// component with minimum 30 yields width 30.
		return getBounds(target, c, prefWidth < minWidth ? minWidth : prefWidth);
	}


	private Rectangle getMinimumBounds(Container target, Component c) {
		return getBounds(target, c, getMinimumWidth(target, c));
	}


	private Rectangle getBounds(Container target, Component c, int width) {
		Rectangle rowBounds = getRowBounds(target, getRow(c));
		return new Rectangle(getPosition(target, c), rowBounds.y, width, rowBounds.height);
	}


	private int getLastRow(Container target) {
		// Starting at 1 means the result is never below 1, so getLayoutBounds walks rows 0 and 1
		// even when every component is in row 0; rows without components add no bounds.
		int maxRow = 1;

		int count = target.getComponentCount();
		if (count > 0) {
			for (Component c : target.getComponents()) {
				int row = getRow(c);
				if (row > maxRow) {
					maxRow = row;
				}
			}
		}

		return maxRow;
	}


	private Collection<Component> getComponentsInRow(Collection<Component> components, int row) {
		List<Component> list = new ArrayList<Component>();

		for (Component c : components) {
			if (getRow(c) == row) {
				list.add(c);
			}
		}

		return list;
	}


	private Collection<Component> getComponentsSortedByAnchorPosition(final Container target,
			Collection<Component> components) {

		List<Component> list = new ArrayList<Component>(components);

		Collections.sort(list, new Comparator<Component>() {

			@Override
			public int compare(Component c1, Component c2) {
				// A null component is sorted as if at position 0.
				int pos1 = c1 != null ? getAnchorPosition(target, c1) : 0;
				int pos2 = c2 != null ? getAnchorPosition(target, c2) : 0;
				int cvalue = Integer.compare(pos1, pos2);
				return cvalue != 0 ? cvalue : 1;
			}

		});

		return list;
	}


	private void updateComponent(Container target, Component c, Rectangle bounds) {
		ToolbarContainerLayoutConstraint constraint = getConstraint(c);
		// Only registered components have their constraint updated; the bounds are applied to
		// every component either way.
		if (constraint != null) {
			Insets insets = target.getInsets();

			Anchor anchor = getAnchor(c);
			int availWidth = target.getWidth() - insets.left - insets.right;

			double pos = 0;
			if (Anchor.left.equals(anchor)) {
				// For example, with left inset 10 and 480 available, a left-anchored x of 130
				// stores (130 - 10) / 480 = 0.25; values up to 0.01 snap to 0.
				pos = (double) (bounds.x - insets.left) / availWidth;
				if (pos <= 0.01) {
					pos = 0;
				}
			} else if (Anchor.center.equals(anchor)) {
				// For example, x 110 and width 40 store (110 + 20 - 10) / 480 = 0.25, the
				// component's centre.
				pos = (bounds.x + (bounds.width / 2.0) - insets.left) / availWidth;
			} else if (Anchor.right.equals(anchor)) {
				pos = (double) (bounds.x + bounds.width - insets.left) / availWidth;
				// A value of 1.0 or more would be read by getAnchorPosition as an absolute pixel
				// offset, so right-anchored values from 0.99 are held at 0.9999 to keep them
				// relative.
				if (pos >= 0.99) {
					pos = 0.9999;
				}
			}
			constraint.setPosition(pos);

			int totalAvailableWidth = target.getWidth() - target.getInsets().left
					- target.getInsets().right;
			// The width is stored as a fraction below 1; wider bounds are capped just below 1.
			// getPreferredWidth later caps this fraction at the component's preferred size.
			double widthRatio = (double) bounds.width / totalAvailableWidth;
			constraint.setWidth(widthRatio < 1.0 ? widthRatio : 0.9999);
		}

		c.setBounds(bounds);
	}


	private void minimizeOverlap(Container target, Component c,
			Map<? extends Component, Rectangle> boundsMap, boolean resize) {

		Rectangle bounds = boundsMap.get(c);
		Component prev = getPreviousComponent(c, boundsMap);

		if (prev != null) {
			Rectangle prevBounds = boundsMap.get(prev);
			// For example, a previous component at x 0 with width 100, gap 4 and c at x 90 give an
			// overlap of 14, so the previous one is asked to move 14 left, or less if it is
			// blocked.
			int overlap = (prevBounds.x + prevBounds.width + horzGap) - bounds.x;
			if (overlap > 0) {
				moveLeft(target, prev, boundsMap, overlap, resize);
			}
		}

		Component next = getNextComponent(c, boundsMap);

		if (next != null) {
			Rectangle nextBounds = boundsMap.get(next);
			int overlap = (bounds.x + bounds.width + horzGap) - nextBounds.x;
			if (overlap > 0) {
				moveRight(target, next, boundsMap, overlap, resize);
			}
		}
	}


	/**
	 * Returns the first component whose left edge equals pos, or null; it is only used to keep x
	 * values unique within a row.
	 */
	private Component getComponentAtPos(Map<Component, Rectangle> boundsMap, int pos) {
		for (Map.Entry<Component, Rectangle> me : boundsMap.entrySet()) {
			if (me.getValue().x == pos) {
				return me.getKey();
			}
		}

		return null;
	}


	private Component getPreviousComponent(Component c,
			Map<? extends Component, Rectangle> boundsMap) {
		// Returns the component with the largest x strictly below c's. A null c starts from
		// Integer.MAX_VALUE and so yields the rightmost, and components at c's own x are skipped.
		int x = c != null ? boundsMap.get(c).x : Integer.MAX_VALUE;
		Component previous = null;

		for (Map.Entry<? extends Component, Rectangle> me : boundsMap.entrySet()) {
			if (me.getKey() != c) {
				int xcandidate = me.getValue().x;
				int xprevious = previous != null ? boundsMap.get(previous).x : -1;

				if (x > xcandidate && xcandidate > xprevious) {
					previous = me.getKey();
				}
			}
		}

		return previous;
	}


	private Component getNextComponent(Component c, Map<? extends Component, Rectangle> boundsMap) {
		// Returns the component with the smallest x strictly above c's; a null c starts from -1
		// and so yields the leftmost at x zero or beyond.
		int x = c != null ? boundsMap.get(c).x : -1;
		Component next = null;

		for (Map.Entry<? extends Component, Rectangle> me : boundsMap.entrySet()) {
			if (me.getKey() != c) {
				int xcandidate = me.getValue().x;
				int xnext = next != null ? boundsMap.get(next).x : Integer.MAX_VALUE;

				if (x < xcandidate && xcandidate < xnext) {
					next = me.getKey();
				}
			}
		}

		return next;
	}


	private int getUnassignedWidth(Container target, int row) {
		Collection<Component> componentsInRow = getComponentsInRow(
				Arrays.asList(target.getComponents()), row);
		// The row is laid out on its own through getLayoutBounds. Its widths, gaps and insets are
		// then subtracted from the container width, floored at 0: for example, width 500 with no
		// insets and widths 100 and 150 with gap 4 leave 246.
		Map<Component, Rectangle> boundsMapInRow = getLayoutBounds(target, componentsInRow);

		Insets insets = target.getInsets();
		int assignedWidth = insets.left + insets.right
				+ (boundsMapInRow.size() > 0 ? ((boundsMapInRow.size() - 1) * horzGap) : 0);

		for (Rectangle bounds : boundsMapInRow.values()) {
			assignedWidth += bounds.width;
		}

		return Math.max(0, target.getWidth() - assignedWidth);
	}

}
