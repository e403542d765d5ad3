/*
 * Lays out toolbar components in one horizontal line, left to right in container order. Each
 * component gets its computed width and the full inner height, with a fixed gap between
 * neighbours. The ToolbarLayoutConstraint registered for a component decides its width (its own
 * preferred size, a fraction of the leftover space, or a fixed pixel count) and whether it may be
 * hidden. In non-resizeable mode every visible component is placed. In resizeable mode a
 * concealable component is zero-sized when it would crowd out the mandatory components after it,
 * and the minimum size shrinks to the mandatory components. Every size is recomputed on each call.
 */
package com.renvorio.pacs.impaxee.toolbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JSeparator;

public class ToolbarLayout implements LayoutManager2
{
    /**
     * Pixels added between adjacent placed components. Gaps are counted as (number of components -
     * 1).
     */
    private static final int DEFAULT_HORZ_GAP = 2;

    /**
     * A component with no entry is treated as concealable and sized by its own preferred width, as
     * in getPreferredWidth and isConcealable.
     */
    private Map<Component,ToolbarLayoutConstraint> constraints =
            new HashMap<Component,ToolbarLayoutConstraint>();
    
    private int horzGap;
    
    /**
     * Selects the concealing branch of layoutContainer and the reduced width in minimumLayoutSize.
     */
    private boolean resizeable;

    public ToolbarLayout()
    {
        this(false, DEFAULT_HORZ_GAP);
    }
    
    public ToolbarLayout(boolean resizeable)
    {
        this(resizeable, DEFAULT_HORZ_GAP);
    }
    
    public ToolbarLayout(boolean resizeable, int horzGap)
    {
        this.resizeable = resizeable;
        this.horzGap = horzGap;
    }
    
    public int getHorizontalGap()
    {
        return horzGap;
    }
    
    public boolean isResizeable()
    {
        return resizeable;
    }

    @Override
    public float getLayoutAlignmentX(Container target)
    {
        // Both axes report centered alignment.
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target)
    {
        return 0.5f;
    }

    /**
     * The layout caches no sizes between calls, so there is nothing to discard.
     */
    @Override
    public void invalidateLayout(Container target)
    {
        // Nothing to do
    }

    /**
     * Registers no constraint, so a component added this way gets the same treatment as one with
     * no map entry.
     */
    @Override
    public void addLayoutComponent(String s, Component c)
    {
        // Nothing to do
    }

    /**
     * A null constraint becomes a default one with preferred width -1 and concealable set. A given
     * ToolbarLayoutConstraint is stored as is, so adding the same component again replaces its
     * constraint. Any other type is rejected.
     */
    @Override
    public void addLayoutComponent(Component c, Object constraint)
    {
        // Check and create default constraint if necessary
        if (constraint == null) // Nullpointer anticipated
        {
            constraints.put(c, new ToolbarLayoutConstraint());
        }
        else if (!(constraint instanceof ToolbarLayoutConstraint))
        {
            throw new IllegalArgumentException("cannot add to layout: "
                    + "constraints must be a ToolbarLayoutConstraint");
        }
        else
        {
            constraints.put(c, (ToolbarLayoutConstraint) constraint);
        }        
    }

    @Override
    public void removeLayoutComponent(Component c)
    {
        if (c != null) constraints.remove(c); // Nullpointer anticipated
    }

    @Override
    public Dimension maximumLayoutSize(Container target)
    {
        // The maximum equals the preferred size, so the toolbar does not ask to grow beyond what
        // its components need.
        return preferredLayoutSize(target);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) 
    {
        // The preferred width is the insets plus the widths of the visible components plus a gap
        // between each pair. With insets of 2 on each side, widths 30, 40 and 50 and a gap of 2,
        // it is 4 + 120 + 4 = 128. The height is the tallest visible preferred height plus the top
        // and bottom insets.
        int prefWidth = target.getInsets().left + target.getInsets().right;
        int prefHeight = target.getInsets().top + target.getInsets().bottom;
        
        if (target.getComponentCount() > 0)
        {
            int height = -1;
            int width = 0;
            int nCount = 0;
            
            for (int i = 0; i < target.getComponentCount(); i++)
            {
                Component c = target.getComponent(i);
                if (c.isVisible())
                {
                    Dimension dim = c.getPreferredSize();
                    // The width comes through getPreferredWidth, so fractional constraints make
                    // the preferred size depend on the container's current width. The height comes
                    // from the component itself.
                    width += getPreferredWidth(target, c);
                    if (dim.height > height)
                        height = dim.height;
                    nCount++;
                }
            }
            
            prefWidth += (nCount - 1) * horzGap;
            prefWidth += width;
            prefHeight += height;
        }
        
        return new Dimension(prefWidth, prefHeight);
    }

    @Override
    public Dimension minimumLayoutSize(Container target)
    {
        // When resizeable, only visible mandatory components and the gaps between them count
        // toward the minimum width. If there are none, the width of component 0 alone is used,
        // whether or not it is visible or concealable. The height stays the preferred height.
        Dimension prefSize = preferredLayoutSize(target);
        
        if (isResizeable())
        {
            int minWidth = target.getInsets().left + target.getInsets().right;
            
            if (target.getComponentCount() > 0)
            {
                int count = 0;
                for (Component c : target.getComponents())
                {
                    if (c.isVisible() && !isConcealable(c))
                    {
                        minWidth += getPreferredWidth(target, c);
                        ++count;
                    }
                }
                
                if (count == 0)
                {
                    // At least display first element
                    minWidth += getPreferredWidth(target, target.getComponent(0));
                    count = 1;
                }
                
                minWidth += count > 0 ? (count - 1) * horzGap : 0;
            }
            
            return new Dimension(minWidth, prefSize.height);
        }
        else
        {
            return prefSize;
        }
    }

    @Override
    public void layoutContainer(Container target)
    {
        /*
         * The basic idea behind this layout manager is to keep
         * elements displayed even if the toolbar gets (very) small.
         * In such cases the toolbar behaves somewhat like a stack,
         * except every element gets some space to be displayed.
         */
        int count = target.getComponentCount();
        
        if (count > 0)
        {
            Component c;
            
            Insets insets = target.getInsets();
            int x = insets.left;
            int y = insets.top;
            
            int width;
            int height = target.getHeight() - insets.bottom - insets.top;
            
            // Components that run past the right edge are still positioned there and are simply
            // clipped.
            if (!resizeable)
            {
                // Resize all components preferred size starting from left.
                for (int i = 0; i < count; i++)
                {
                    c = target.getComponent(i);
                    if (c.isVisible())
                    {
                        width = getPreferredWidth(target, c);
                        
                        // A separator is shortened by its own top and bottom insets, so its line
                        // stops short of the toolbar edges.
                        if (c instanceof JSeparator)
                        {
                            Insets sepInsets = ((JSeparator) c).getInsets();
                            c.setBounds(x, y + sepInsets.top, width,
                                    height - sepInsets.top - sepInsets.bottom);
                        }
                        else
                        {
                            c.setBounds(x, y, width, height);
                        }
                        
                        x += width + horzGap;
                    }
                }
            }
            else
            {
                // Inner right edge that the placed components must stay within.
                int rightmost = target.getWidth() - insets.right;
                
                for (int i = 0; i < count; i++)
                {
                    c = target.getComponent(i);
                    
                    if (c.isVisible())
                    {
                    	
                        width = getPreferredWidth(target, c);
                        
                        if (isConcealable(c))
                        {             
                            // Space that every later visible mandatory component will need, so a
                            // concealable component is only shown if they all still fit after it.
                            int assignedFollowUpWidth = getAssignedFollowUpWidth(target, i + 1);
                            // For example, with rightmost 300, x 200, width 60 and later mandatory
                            // widths 30 and 20 with a gap of 2, 200 + 60 + 52 = 312 exceeds 300,
                            // so the component is hidden. x does not advance for a hidden
                            // component, so a later, narrower concealable one may still fit and be
                            // shown.
                            if (x + width + assignedFollowUpWidth <= rightmost)
                            {
                                /*
                                 * There is enough space to resize components preferred size:
                                 * Have a look ahead computing how much space all components will
                                 * need that have to be displayed after this one. The trick for having 
                                 * at least a little space for each component is to calculate the
                                 * assigned width for all following components in advance.
                                 * Components with a width between 0 an 1 are assigned relatively,
                                 * this is done by calculating the preferred width of the container
                                 * which will hold all remaining components and assigning a percentage
                                 * of this width to each of these components.
                                 * Remaining components already within the unused region are just
                                 * "rolled" to the left starting with the leftmost item (this 
                                 * must be done in "real-time" because preferred width of empty spaces
                                 * or "separators" could change).
                                 */
                                if (i == count - 1 && c instanceof JSeparator)
                                {
                                    // Separator at last position are unnecessary
                                    c.setBounds(0, 0, 0, 0);
                                }
                                else
                                {
                                    if (c instanceof JSeparator)
                                    {
                                        Insets sepInsets = ((JSeparator) c).getInsets();
                                        c.setBounds(x, y + sepInsets.top, width,
                                                height - sepInsets.top - sepInsets.bottom);
                                    }
                                    else
                                    {
                                        c.setBounds(x, y, width, height);
                                    }
                                    
                                    x += width + horzGap;
                                }
                            }
                            else
                            {
                                // Hidden by zero bounds rather than setVisible, so the component
                                // still counts as visible in the next size and layout pass and can
                                // reappear once space allows.
                                c.setBounds(0, 0, 0, 0);
                                
                                // Did a separator directly precede the rolled component?
                                if (i > 0)
                                {
                                    // A separator directly before a hidden component is collapsed
                                    // too, whatever its own constraint says. The checks skip
                                    // setLocation and setSize when the separator is already at
                                    // zero.
                                    Component oneBefore = target.getComponent(i - 1);
                                    if (oneBefore instanceof JSeparator)
                                    {
                                        if (oneBefore.getLocation().x > 0 || oneBefore.getLocation().y > 0) 
                                        {
                                        	oneBefore.setLocation(0, 0);
                                        }
                                        if (oneBefore.getWidth() > 0 || oneBefore.getHeight() > 0)
                                        {
                                        	oneBefore.setSize(0, 0);
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Mandatory component, must be visible!
                            if (c instanceof JSeparator)
                            {
                                // Mandatory components are placed and advance x even when that
                                // takes them past rightmost.
                                Insets sepInsets = ((JSeparator) c).getInsets();
                                c.setBounds(x, y + sepInsets.top, width,
                                        height - sepInsets.top - sepInsets.bottom);
                            }
                            else
                            {
                                c.setBounds(x, y, width, height);
                            }
                            
                            x += width + horzGap;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * A negative or missing constraint width uses the component's preferred width. A value from 0
     * up to but not including 1 takes that share of the unassigned width, and a value of 1 or more
     * is a fixed pixel count. Both of the last two are rounded half up, so 120.6 gives 121.
     */
    public int getPreferredWidth(Container target, Component c)
    {
        double width = -1d;
        
        ToolbarLayoutConstraint constraint = getConstraint(c);
        if (constraint != null) width = constraint.getPreferredWidth();
        
        if (width < 0d)
        {
            return c.getPreferredSize().width;
        }
        else if (width >= 0d && width < 1d)
        {
            // For example, 0.25 of 400 unassigned pixels is (int)(100 + 0.5) = 100. A value of 0
            // yields width 0.
            return (int) (width * getUnassignedAvailablePreferredWidth(target) + 0.5d);
        }
        else
        {
            return (int) (width + 0.5d);
        }
    }
    
    public boolean isConcealable(Component c)
    {
        ToolbarLayoutConstraint constraint = getConstraint(c);
        // A component without a registered constraint may be hidden.
        return constraint != null ? constraint.isConcealable() : true; 
    }

    private ToolbarLayoutConstraint getConstraint(Component c)
    {    
        return constraints.get(c);
    }
    
    /**
     * The container's current inner width minus the widths of all visible components that are not
     * fractional and minus the gaps, clamped at 0. For example, width 500, no insets, fixed widths
     * 100 and 50 plus one fractional component give 500 - 150 - 2*2 = 346, so a 0.5 share is 173.
     */
    private int getUnassignedAvailablePreferredWidth(Container target)
    {
        int assignedWidth = 0;
        
        if (target.getComponentCount() > 0)
        {
            for (Component c : target.getComponents())
            {
                if (c.isVisible())
                {
                    // Get preferred width
                    double w = -1d;
                    
                    ToolbarLayoutConstraint constraint = getConstraint(c);
                    if (constraint != null) w = constraint.getPreferredWidth();
                    
                    if (w < 0d)
                    {
                        // Just take preferred w/h
                        assignedWidth += c.getPreferredSize().width;
                    }
                    else if (w >= 1d)
                    {
                        // Take fixed value
                        assignedWidth += (int) (w + 0.5d);
                    }
                }
            }
            
            // The gap count uses every child, including invisible ones.
            assignedWidth += (target.getComponentCount() - 1) * horzGap;
        }
        
        return Math.max(0, target.getWidth() 
                - target.getInsets().left
                - target.getInsets().right
                - assignedWidth);
    }
    
    /**
     * Adds up the widths of the visible mandatory components from index onward, plus the gaps
     * between them. It returns 0 when index is past the last component or none of them are
     * mandatory.
     */
    private int getAssignedFollowUpWidth(Container target, int index)
    {
        int width = 0;
        
        if (target.getComponentCount() > index)
        {        
            int count = 0;
            
            for (int i = index; i < target.getComponentCount(); ++i)
            {
                Component c = target.getComponent(i);
                if (c.isVisible() && !isConcealable(c))
                {
                    width += getPreferredWidth(target, c); 
                    ++count;
                }
            }
      
            width += count > 0 ? (count - 1) * horzGap : 0;
        }
        
        return width;
    }

}
