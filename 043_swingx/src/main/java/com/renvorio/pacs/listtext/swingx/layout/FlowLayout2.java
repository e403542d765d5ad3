package com.renvorio.pacs.listtext.swingx.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One-dimensional layout manager similar to the FlowLayout except that it is possible to set components with
 * non-fix size types. Supported types are: preferred, minimized, maximized or fixed. Components added without
 * a constraint are laid out with their preferred size.
 * <p>
 * While the FlowLayout manages components in a single row for horizontal orientation and in a single column for
 * vertical orientation it is additionally possible to set minimum width for a component whereas maximum width is
 * not limited but set up to the expected size of the component in the preferred case.
 * <p>
 * Components with fixed size type are resized to the assigned size, but never below their minimum size.
 * 
 */
public class FlowLayout2 implements LayoutManager2
{
	/**
	 * Constant indicating that the components are packed horizontally left to right in a row.
	 */
	public static final int HORIZONTAL = 0;

	/**
	 * Constant indicating that the components are stacked vertically from top to bottom in a column.
	 */
	public static final int VERTICAL = 1;

	/**
	 * Orientation used for component layout (HORIZONTAL or VERTICAL).
	 */
	private int orientation;

	/**
	 * Space between components in pixels.
	 */	
	private int gap;

	/**
	 * Pairs of components and constraints.
	 */
	private List<ComponentConstraintPair> comps = null;

	/**
	 * Creates a FlowLayout2 with orientation horizontal.
	 */
	public FlowLayout2()
	{
		// Orientation HORIZONTAL and a gap of 0 pixels.
		this(HORIZONTAL, 0);
	}

	/**
	 * Creates a FlowLayout2 with specified orientation.
	 * 
	 * @param orientation orientation of the FlowLayout2
	 * @param gap gap between two adjacent components.
	 */
	public FlowLayout2(int orientation, int gap)
	{
		// setOrientation rejects any value other than HORIZONTAL or VERTICAL, so this constructor
		// throws IllegalArgumentException for them. The gap is stored without a check.
		setOrientation(orientation);
		this.gap = gap;
		// The order of this list is the layout order. It is independent of the container's child
		// order and is changed only by moveComponent.
		comps = new Vector<ComponentConstraintPair>();
	}

	/**
	 * Sets the space between two adjacent components.
	 * 
	 * @param gap space between two adjacent components in pixels.
	 */
	public void setGap(int gap)
	{
		this.gap = gap;
	}

	/**
	 * Returns space between two adjacent components in pixels.
	 * 
	 * @return space between two adjacent components in pixels.
	 */
	public int getGap()
	{
		return gap;
	}

	/**
	 * Sets orientation for this layout manager.
	 * 
	 * @param orientation vertical or horizontal orientation. One of the orientation constants.
	 * 
	 * @see #VERTICAL
	 * @see #HORIZONTAL
	 */
	public void setOrientation(int orientation) throws IllegalArgumentException
	{
		if ((orientation != HORIZONTAL) && (orientation != VERTICAL))
			throw new IllegalArgumentException(
				"Orientation must be either FlowLayout2.HORIZONTAL or FlowLayout2.VERTICAL");

		this.orientation = orientation;
	}

	/**
	 * Returns current layout orientation.
	 * 
	 * @return current layout orientation.
	 * 
	 * @see #VERTICAL
	 * @see #HORIZONTAL
	 */
	public int getOrientation()
	{
		return orientation;
	}

	/**
	 * Returns all components which are managed by this layout manager in their layout order.
	 * 
	 * @return all components managed by this layout manager.
	 */
	public List<Component> getComponents()
	{
		List<Component> components = new ArrayList<Component>();

		// The returned list is built here, so changing it does not change what this layout
		// manages.
		for (ComponentConstraintPair ccp : comps)
			components.add(ccp.component);

		return components;
	}

	/**
	 * Returns the current adjustments of the specified component.
	 * 
	 * @param component the components whose adjustments is queried.
	 * 
	 * @return adjustments of the provided component. <code>null</code> if component is not managed by this
	 *         layout manager.
	 */
	public Constraint getConstraint(Component component)
	{
		for (ComponentConstraintPair ccp : comps)
		{
			// Components are matched by identity (==), not by equals, here and in every other
			// lookup of this class.
			if (ccp.component == component)
				return ccp.constraint;
		}

		return null;
	}

	/**
	 * Adds the specified component to the FlowLayout2 with the given size constraint, or replaces the
	 * constraint if the component is already managed.
	 * 
	 * @param component the component which is to be laid out.
	 * @param constraints The size constraints for this component. If <code>constraints</code> is
	 *            <code>null</code> a PreferredSizeConstraint is created.
	 * 
	 * @throws IllegalArgumentException if
	 *            <ul>
	 *            <li>constraint is not an instance of {@link Constraint}.
	 * 			</ul>
	 *            
	 *          
	 * @see Constraint
	 * @see SizeConstraint
	 * @see PreferredSizeConstraint
	 * @see MinimizedSizeConstraint 
	 */	
	public void setConstraint(Component component, Object constraints)
	{
		// A null component is ignored, so every stored pair holds a non-null component.
		if (component == null)
			return;

		// A null constraint becomes a preferred one. Any other non-Constraint value is rejected
		// before the list is touched. The constraint classes are inner classes, so callers create
		// them bound to a layout instance, e.g. layout.new SizeConstraint(80).
		if (constraints == null)
			constraints = new PreferredSizeConstraint();
		else if (!(constraints instanceof Constraint))
			throw new IllegalArgumentException("Invalid Constraint");

		boolean added = false;

		// A component that is already managed keeps its position and only gets the new constraint,
		// so the list never holds a component twice.
		for (ComponentConstraintPair ccp : comps)
		{
			if (ccp.component == component)
			{
				ccp.constraint = (Constraint) constraints;
				added = true;
				break;
			}
		}

		if (!added)
			comps.add(new ComponentConstraintPair(component, (Constraint) constraints));
	}

	/**
	 * Returns the index of the component <code>c</code> or <code>-1</code> if the component is not
	 * managed by this layout manager.
	 * 
	 * @param c component whose index to be returned.
	 * 
	 * @return the index of the component <code>c</code> or <code>-1</code> if the component is not
	 *         managed by this layout manager.
	 */
	public int getComponentIndex(Component c)
	{
		ComponentConstraintPair ccp = getComponentConstraintPair(c);

		if (ccp != null)
			return comps.indexOf(ccp);

		return -1;
	}

	/**
	 * Moves the component <code>c</code> to the index <code>toIndex</code>. Does nothing if component
	 * <code>c</code> is not managed by this layout manager. Does nothing if <code>toIndex</code> is not
	 * included in [0, number of managed components).
	 * 
	 * @param c component which is to move.
	 * @param toIndex index of the target position where the component to be moved.
	 */
	public void moveComponent(Component c, int toIndex)
	{
		int fromIndex = getComponentIndex(c);

		// This rejects the -1 from getComponentIndex for an unmanaged component.
		if ((fromIndex < 0) || (fromIndex >= comps.size()))
			return;

		if ((toIndex < 0) || (toIndex >= comps.size()))
			return;

		if (fromIndex == toIndex)
			return;

		// The pair is removed before it is inserted, so toIndex is the position in the resulting
		// list: moving index 0 to 2 in [A, B, C] gives [B, C, A].
		ComponentConstraintPair ccp = comps.get(fromIndex);
		comps.remove(fromIndex);
		comps.add(toIndex, ccp);
	}

	/**
	 * Returns a constant fixed alignment.
	 */
	public float getLayoutAlignmentX(Container target)
	{
		// layoutContainer does not read this alignment.
		return 0.5f;
	}

	/**
	 * Returns a constant fixed alignment.
	 */
	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}

	/**
	 * cf. java.awt.LayoutManager2
	 */
	public void invalidateLayout(Container target)
	{
	}

	/**
	 * Returns the preferred layout size as maximum size.
	 */
	public Dimension maximumLayoutSize(Container target)
	{
		// Maximized components add only their preferred size here, so the reported maximum never
		// leaves room for them to grow.
		return preferredLayoutSize(target);
	}

	/**
	 * Adds the specified component to the FlowLayout2 with the given size constraint.
	 * 
	 * @param comp the component which is to be laid out.
	 * @param constraints The size constraints for this component. If constraints is
	 *            <code>null</code> a PreferredSizeConstraint is created.
	 * 
	 * @throws IllegalArgumentException if
	 *            <ul>
	 *            <li>constraint is not an instance of {@link Constraint}.
	 * 			</ul>
	 *            
	 * @see Constraint Constraint
	 * @see SizeConstraint
	 * @see PreferredSizeConstraint
	 * @see MinimizedSizeConstraint 
	 */
	public void addLayoutComponent(Component comp, Object constraints)
	{
		setConstraint(comp, constraints);
	}

	/**
	 * Removes the specified component from the layout.
	 * 
	 * @param comp the component to be removed.
	 */
	public void removeLayoutComponent(Component comp)
	{
		if (comp == null)
			return;

		for (ComponentConstraintPair ccp : comps)
		{
			if (ccp.component == comp)
			{
				// Removing while iterating is only valid because the loop breaks at once. Without
				// the break, the next iteration would throw ConcurrentModificationException.
				comps.remove(ccp);
				break;
			}
		}
	}

	/**
	 * Lays out the container. Each visible component is sized according to its constraint, bounded by its
	 * minimum size and the remaining space.
	 * 
	 * @param parent the container in which to do the layout.
	 */
	public void layoutContainer(Container parent)
	{
		Insets insets = parent.getInsets();
		Dimension d = parent.getSize();
		// d becomes the content area inside the insets. Each component spans its full cross-axis
		// extent.
		d.width -= (insets.left + insets.right);
		d.height -= (insets.top + insets.bottom);

		int size = 0;
		int currentOffset = (HORIZONTAL == orientation) ? insets.left : insets.top;
		// remaining drops by size + gap for every placed component and can go negative. The max
		// with the minimum size then still gives later components their minimum, placed past the
		// container's edge.
		int remaining = (HORIZONTAL == orientation) ? d.width : d.height;
		// This is computed once per pass, so all maximized components get the same share.
		int maximizedSize = computeMaximizedComponentSize(parent);
		Dimension minDim = null, prefDim = null;

		for (ComponentConstraintPair ccp : comps)
		{
			// Invisible components take neither space nor a gap.
			if (ccp.component.isVisible() == false)
				continue;

			minDim = ccp.component.getMinimumSize();
			prefDim = ccp.component.getPreferredSize();

			if (orientation == HORIZONTAL)
			{
				if (ccp.constraint instanceof MinimizedSizeConstraint)
				{
					// A minimized component ignores the remaining space.
					size = ccp.component.getMinimumSize().width;
					ccp.component.setBounds(currentOffset, insets.top, size, d.height);
				}
				else if (ccp.constraint instanceof PreferredSizeConstraint)
				{
					// With min 20 and pref 100, a remaining 60 gives 60 and a remaining 10 gives
					// 20.
					size = Math.max(minDim.width, Math.min(remaining, prefDim.width));
					ccp.component.setBounds(currentOffset, insets.top, size, d.height);
				}
				else if (ccp.constraint instanceof SizeConstraint)
				{
					size = Math.max(minDim.width, Math.min(remaining, ((SizeConstraint) ccp.constraint).size));
					ccp.component.setBounds(currentOffset, insets.top, size, d.height);
				}
				else if (ccp.constraint instanceof MaximizedSizeConstraint)
				{
					// The share is also capped by the remaining space, so a maximized component
					// placed late can get less than its share.
					size = Math.max(minDim.width, Math.min(remaining, maximizedSize));
					ccp.component.setBounds(currentOffset, insets.top, size, d.height);
				}					
			}
			else
			{
				if (ccp.constraint instanceof MinimizedSizeConstraint)
				{
					size = ccp.component.getMinimumSize().height;
					ccp.component.setBounds(insets.left, currentOffset, d.width, size);
				}
				if (ccp.constraint instanceof PreferredSizeConstraint)
				{
					size = Math.max(minDim.height, Math.min(remaining, prefDim.height));
					ccp.component.setBounds(insets.left, currentOffset, d.width, size);
				}
				else if (ccp.constraint instanceof SizeConstraint)
				{
					size = Math
						.max(minDim.height, Math.min(remaining, ((SizeConstraint) ccp.constraint).size));
					ccp.component.setBounds(insets.left, currentOffset, d.width, size);
				}
				else if (ccp.constraint instanceof MaximizedSizeConstraint)
				{
					size = Math.max(minDim.height, Math.min(remaining, maximizedSize));
					ccp.component.setBounds(insets.left, currentOffset, d.width, size);
				}				
			}

			// The gap is added after every visible component. After the last one it is never used.
			currentOffset += size + gap;
			remaining -= size + gap;
		}
	}

	/**
	 * Does nothing. Components are registered through {@link #addLayoutComponent(Component, Object)}.
	 * 
	 * @param name name of the component.
	 * @param comp component to be added.
	 */
	public void addLayoutComponent(String name, Component comp)
	{

	}

	/**
	 * Calculates the minimum size dimensions for the specified panel given the components in the specified
	 * parent container.
	 * 
	 * @param parent the component to be laid out.
	 * 
	 * @see Component#getMinimumSize
	 */
	public Dimension minimumLayoutSize(Container parent)
	{
		// The minimum sums minimum sizes along the axis, whatever the constraints are, and takes
		// the largest across it.
		Dimension dim = new Dimension();
		int nVisible = 0;

		for (ComponentConstraintPair ccp : comps)
		{
			if (ccp.component.isVisible() == false)
				continue;

			Dimension minDim = ccp.component.getMinimumSize();

			if (orientation == HORIZONTAL)
			{
				dim.width += minDim.width;
				dim.height = Math.max(dim.height, minDim.height);
			}
			else
			{
				dim.width = Math.max(dim.width, minDim.width);
				dim.height += ccp.component.getMinimumSize().height;
			}

			nVisible++;
		}

		Insets insets = parent.getInsets();
		dim.width += insets.left + insets.right;
		dim.height += insets.top + insets.bottom;

		// Gaps count only between visible components: 3 visible components with a gap of 5 add 10.
		if (nVisible > 0)
		{
			if (orientation == HORIZONTAL)
				dim.width += gap * (nVisible - 1);
			else
				dim.height += gap * (nVisible - 1);
		}

		return dim;
	}

	/**
	 * Returns the preferred dimensions for this layout given the components in the specified target container
	 * depending on their default preferred size and size constraints.
	 * 
	 * @param parent the component to be laid out.
	 * 
	 * @see #minimumLayoutSize
	 */
	public Dimension preferredLayoutSize(Container parent)
	{
		Dimension dim = new Dimension();
		Dimension minDim = null, prefDim = null;
		int nVisible = 0;

		for (ComponentConstraintPair ccp : comps)
		{
			if (ccp.component.isVisible() == false)
				continue;

			minDim = ccp.component.getMinimumSize();
			prefDim = ccp.component.getPreferredSize();

			if (orientation == HORIZONTAL)
			{
				if (ccp.constraint instanceof MinimizedSizeConstraint)
				{
					dim.width += minDim.width;					
				}
				else if (ccp.constraint instanceof PreferredSizeConstraint)
				{
					// A preferred component never counts below its minimum, the same rule
					// layoutContainer applies.
					dim.width += Math.max(minDim.width, prefDim.width);
				}
				else if (ccp.constraint instanceof SizeConstraint)
				{
					dim.width += Math.max(minDim.width, ((SizeConstraint) ccp.constraint).size);
				}
				else if (ccp.constraint instanceof MaximizedSizeConstraint)
				{
					// A maximized component contributes its preferred size. Its real share depends
					// on the container size, which this method is computing.
					dim.width += Math.max(minDim.width, prefDim.width);
				}
				
				// The cross-axis preferred size is the largest preferred size among the
				// components. Layout then stretches each component to the container's actual cross
				// size.
				dim.height = Math.max(dim.height, prefDim.height);
			}
			else if (orientation == VERTICAL)
			{
				if (ccp.constraint instanceof MinimizedSizeConstraint)
				{
					dim.height += minDim.height;
				}
				else if (ccp.constraint instanceof PreferredSizeConstraint)
				{
					dim.height += Math.max(minDim.height, prefDim.height);
				}
				else if (ccp.constraint instanceof SizeConstraint)
				{
					dim.height += Math.max(minDim.height, ((SizeConstraint) ccp.constraint).size);
				}
				else if (ccp.constraint instanceof MaximizedSizeConstraint)
				{
					dim.height += Math.max(minDim.height, prefDim.height);
				}
				
				dim.width = Math.max(dim.width, prefDim.width);
			}

			nVisible++;
		}

		Insets insets = parent.getInsets();
		dim.width += insets.left + insets.right;
		dim.height += insets.top + insets.bottom;

		if (nVisible > 0)
		{
			if (orientation == HORIZONTAL)
				dim.width += gap * (nVisible - 1);
			else
				dim.height += gap * (nVisible - 1);
		}

		return dim;
	}
	
	/**
	 * Returns the ComponentConstraintPair by the provided component or <code>null</code> if this
	 * component is not managed by this layout manager.
	 * 
	 * @param c component whose ComponentConstraintPair to be queried.
	 * 
	 * @return the ComponentConstraintPair by the provided component or <code>null</code> if this component
	 * is not managed by this layout manager.
	 */
	private ComponentConstraintPair getComponentConstraintPair(Component c)
	{
		for (ComponentConstraintPair ccp : comps)
		{
			if (ccp.component == c)
				return ccp;
		}
		
		return null;
	}	
	
	/**
	 * Returns the calculated size of the component along the orientation set on the layout, based on its
	 * constraint. Returns <code>0</code> if the component is not managed by this layout or is not visible.
	 * 
	 * @param parent the container laid out by this layout.
	 * @param c component to be queried.
	 * 
	 * @return the size of the component corresponding to the orientation set to the layout, or 0.
	 * 
	 * @see java.awt.LayoutManager
	 */
	public int getLayoutComponentSize(Container parent, Component c)
	{
		// Unlike layoutContainer, this result is not capped by the remaining space, so it can
		// exceed the bounds a component actually receives.
		ComponentConstraintPair ccp = getComponentConstraintPair(c);

		if (ccp != null)
		{
			if (c.isVisible() == false)
				return 0;

			Dimension minDim = c.getMinimumSize();
			Dimension prefDim = c.getPreferredSize();

			if (orientation == HORIZONTAL)
			{
				if (ccp.constraint instanceof MinimizedSizeConstraint)
				{
					return minDim.width;
				}
				if (ccp.constraint instanceof PreferredSizeConstraint)
				{
					return Math.max(minDim.width, prefDim.width);
				}
				if (ccp.constraint instanceof SizeConstraint)
				{
					return Math.max(minDim.width, ((SizeConstraint) ccp.constraint).size);
				}
				if (ccp.constraint instanceof MaximizedSizeConstraint)
				{
					// The share is computed from the container's current size.
					return Math.max(minDim.width, computeMaximizedComponentSize(parent));
				}
			}
			else
			{
				if (ccp.constraint instanceof MinimizedSizeConstraint)
				{
					return minDim.height;
				}
				if (ccp.constraint instanceof PreferredSizeConstraint)
				{
					return Math.max(minDim.height, prefDim.height);
				}
				if (ccp.constraint instanceof SizeConstraint)
				{
					return Math.max(minDim.height, ((SizeConstraint) ccp.constraint).size);
				}
				if (ccp.constraint instanceof MaximizedSizeConstraint)
				{
					return Math.max(minDim.height, computeMaximizedComponentSize(parent));
				}
			}				
		}

		return 0;
	}
	
	/**
	 * Sums the insets along the axis, the sizes of the visible components and the gaps between the
	 * components counted. When addMinSizesOfMaximized is false, maximized components add neither
	 * size nor gaps.
	 */
	private int computeKnownSize(Container parent, boolean addMinSizesOfMaximized)
	{
		Insets insets = parent.getInsets();
		int knownSize = (orientation == HORIZONTAL) ? insets.left + insets.right : insets.top + insets.bottom;
		Dimension minDim = null, prefDim = null;
		int nVisible = 0;

		for (ComponentConstraintPair ccp : comps)
		{
			if (ccp.component.isVisible() == false)
				continue;

			minDim = ccp.component.getMinimumSize();
			prefDim = ccp.component.getPreferredSize();

			if (orientation == HORIZONTAL)
			{
				if (ccp.constraint instanceof MinimizedSizeConstraint)
				{
					knownSize += minDim.width;
				}
				else if (ccp.constraint instanceof PreferredSizeConstraint)
				{
					knownSize += Math.max(minDim.width, prefDim.width);
				}
				else if (ccp.constraint instanceof SizeConstraint)
				{
					knownSize += Math.max(minDim.width, ((SizeConstraint) ccp.constraint).size);
				}
				else if (ccp.constraint instanceof MaximizedSizeConstraint)
				{
					if (addMinSizesOfMaximized == true)
					{
						knownSize += minDim.width;
					}
					else
					{
						// we do not add anything the specified component has a maximized constraint and
						// its minimum size should not increase the known size
						nVisible--;
					}
				}
			}
			else
			{
				if (ccp.constraint instanceof MinimizedSizeConstraint)
				{
					knownSize += minDim.height;
				}
				else if (ccp.constraint instanceof PreferredSizeConstraint)
				{
					knownSize += Math.max(minDim.height, prefDim.height);
				}
				else if (ccp.constraint instanceof SizeConstraint)
				{
					knownSize += Math.max(minDim.height, ((SizeConstraint) ccp.constraint).size);
				}
				else if (ccp.constraint instanceof MaximizedSizeConstraint)
				{
					if (addMinSizesOfMaximized == true)
					{
						knownSize += minDim.height;
					}
					else
					{
						// we do not add anything the specified component has a maximized constraint and
						// its minimum size should not increase the known size
						nVisible--;
					}
				}
			}

			nVisible++;
		}

		if (nVisible > 0)
		{
			knownSize += gap * (nVisible - 1);
		}
		
		return knownSize;
	}
	
	/**
	 * Example: horizontal, width 300, no insets, gap 5, a preferred component 50 wide and two
	 * maximized ones. known = 50, remaining = 250, totalGap = (2 - 1 + 1) * 5 = 10, share = (250 -
	 * 10) / 2 = 120. The components then occupy 0-50, 55-175 and 180-300.
	 */
	private int computeMaximizedComponentSize(Container c)
	{
		Insets insets = c.getInsets();
		Dimension d = c.getSize();
		d.width -= (insets.left + insets.right);
		d.height -= (insets.top + insets.bottom);
		
		int knownSize = computeKnownSize(c, false);		
		int remainingSize = (orientation == HORIZONTAL) ? (d.width - knownSize) : (d.height - knownSize);
		int nMaximizedComponents = getMaximizedComponents().size();
		// This is 1 whenever the layout manages any component, visible or not, and adds one gap to
		// the maximized components' gap total.
		int nComponents = (comps.size() > 0) ? 1 : 0;
		
		if (nMaximizedComponents > 0)
		{
			int totalGap = ((nMaximizedComponents - 1 + nComponents) * gap);
			
			// Integer division truncates, so any leftover pixels remain unused at the end: a
			// remainder of 241 split two ways gives 120 each.
			return (remainingSize - totalGap) / nMaximizedComponents;
		}
		
		return remainingSize;
	}
	
	/**
	 * Returns all visible components with max constraints.  
	 * 
	 * @return all visible components with max constraints.
	 */
	private List<ComponentConstraintPair> getMaximizedComponents()
	{
		Vector<ComponentConstraintPair> ccps = new Vector<ComponentConstraintPair>();
		
		for (ComponentConstraintPair ccp : comps)
		{
			// Invisible maximized components do not reduce the share of the visible ones.
			if (ccp.component.isVisible() && (ccp.constraint instanceof MaximizedSizeConstraint))
			{
				ccps.addElement(ccp);
			}
		}
		
		return ccps;
	}
	
	/**
	 * Abstract class which should be used as constraints for this layout. 
	 */
	public abstract class Constraint
	{
	}
	
	/**
	 * Constraint which might be set to a component added to this layout. This constraint declares that the size
	 * of the component is expected to be preferred size ( of the component ) when space available.
	 * <ul>
	 * <li>If the preferred size is less than the minimized the minimized size is set as expected size.
	 * <li>As long as the available space is not less than the expected size the expected size is set as size
	 * of the component.
	 * <li>In the case the available space is less than the expected size the available space is set as actual
	 * size of the component, but not less than its minimum size.
	 * </ul>
	 * 
	 * 
	 */
	public class PreferredSizeConstraint extends Constraint
	{
	}

	/**
	 * Constraint which might be set to a component added to this layout. This constraint declares that the size
	 * of the component is its minimum size, regardless of the available space.
	 * 
	 * 
	 */
	public class MinimizedSizeConstraint extends Constraint
	{
	}
	
	/**
	 * Constraint which might be set to a component added to this layout. This constraint declares that the
	 * component should be maximized in the remaining free space in the parent container (FlowLayout2), when
	 * there are more than one maximized component, the proportions are equivalent. E.g. if we have 3
	 * maximized component in container which offers 300 pixel width, every component will have a width of 100
	 * pixel.
	 * <ul>
	 * <li>If the parent container does not have free space all maximized components take minimum size.
	 * </ul>
	 * 
	 * 
	 */
	public class MaximizedSizeConstraint extends Constraint
	{
	}	

	/**
	 * Constraint which might be set to a component added to this layout. This constraint declares that the size
	 * of the component is expected to be the given size when space available.
	 * <ul>
	 * <li>As long as the available space is not less than the expected size the expected size is set as size
	 * of the component.
	 * <li>In the case the available space is less than the expected size the available space is set as actual
	 * size of the component.
	 * <li>The size is never less than the minimum size of the component.
	 * </ul>
	 * 
	 * 
	 */
	public class SizeConstraint extends Constraint
	{
		/**
		 * The size is not checked. Layout raises a value below the component's minimum to that
		 * minimum. The field is public, and a new value takes effect at the next layout.
		 */
		public int size = 0;
		
		public SizeConstraint(int size)
		{
			this.size = size;
		}
	}
	
	/**
	 * Private class which contains the components added to the layout and their constraints.
	 */
	private static class ComponentConstraintPair
	{
		/**
		 * Both fields are set only through setConstraint, which never stores a null component or a
		 * null constraint.
		 */
		public Component component = null;
		public Constraint constraint = null;
		
		public ComponentConstraintPair(Component c, Constraint constraint)
		{
			component = c;
			this.constraint = constraint;
		}
	}
}
