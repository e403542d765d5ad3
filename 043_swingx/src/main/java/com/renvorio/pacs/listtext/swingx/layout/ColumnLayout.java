package com.renvorio.pacs.listtext.swingx.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * The ColumnLayout manager is similar to <code>java.awt.FlowLayout</code> but lays the 
 * components top to bottom instead of left to right. The management can be also 
 * compared to <code>java.awt.GridLayout</code> but the grid is heterogeneous  
 * in the height of its cells.<br>
 * <p>
 * The component`s height is taken from preferredHeight. The height can be
 * overwritten by setting ColumnLayout stretching to {@code true}.
 * All components then are resized to the same available height.<br>
 * 
 * @see java.awt.FlowLayout
 * 
 */
public class ColumnLayout implements LayoutManager {

    /** Vertical gap between the components of this layout */
    private int vgap = 10;

    /** Set to true to enable stretching mode */
    private boolean stretch = false;

    
    /**
     * Creates a ColumnLayout with given gap size. 
     * @param vgap - gap between the components in the column
     * @param stretch - enables stretching to available height
     */
    public ColumnLayout(int vgap, boolean stretch) {
        // Negative gaps are clamped to zero.
        this.vgap = vgap >= 0 ? vgap : 0;
        this.stretch = stretch;
    }

    /**
     * Creates a ColumnLayout with given gap size. 
     * Stretching is disabled.
     * @param vgap - gap between the components in the column
     */
    public ColumnLayout(int vgap) {
    	this(vgap, false);
    }

    /**
     * Creates a ColumnLayout with default gap size. 
     * Stretching is disabled.
     */
    public ColumnLayout() {
    	this(10);
    }

    
    /**
     * Returns flag indicating if stretching of the components is enabled.
     * @return true if stretching is enabled, otherwise false
     */
    public boolean isStretchingEnabled() {
    	return this.stretch;
    }

    /**
     * Sets the flag for stretching. If stretching is enabled all components fill 
     * out all available height.
     * @param enable - true to enable stretching, otherwise false 
     */
    public void setStretchingEnabled(boolean enable) {
    	this.stretch = enable;
    }

    
    @Override
    public void addLayoutComponent(String s, Component c) {}
        // not needed 

    @Override
    public void removeLayoutComponent(Component c) {}
        // not needed 

    /**
     * Return the minimum container size for this layout.
     * Only considered if stretching is disabled.
     * <p>
     * The Minimum layout size will be the maximum of every components minimum width
     * and the sum of its minimum heights, vertical gaps and inset :
     * <pre>
     * minWidth = max(for_all_comp_in_col(comp.getMinimumSize.width)) + xInset
     * minHeight = sum(comp.getMinimumSize.height) for_all_comp_in_col(comp)) 
     *             + vGap * nComp + yInset
     * </pre>
     *
     * @param c the maximized container to layout
     * @return the minimum size of the container to fit
     * @see ColumnLayout#preferredLayoutSize(Container)
     */
    @Override
    public Dimension minimumLayoutSize(Container c) {
	Insets insets = c.getInsets();
	int insetsWidth = insets.left + insets.right;
	int insetsHeight	= insets.top + insets.bottom;
	int width = insetsWidth;
	int height = insetsHeight;
	
	// no minimum if stretching is enabled 
	if (!this.stretch) {
	    for (Component cmp : c.getComponents()) {
	    	if (cmp.isVisible()) {
	    		java.awt.Dimension dim = cmp.getMinimumSize();
	    		// Each visible component adds its height plus one vgap, so the total includes a
	    		// trailing gap after the last component.
	    		width = (int) Math.max(width, dim.getWidth() + insetsWidth);
	    		height += dim.getHeight() + this.vgap;
	    	}
	    }
	}
	
	return new Dimension(width, height);
    }

    /**
     * Return the preferred container size for this layout.
     * <p>
     * The preferred layout size will be the maximum of every components preferred width
     * and the sum of its preferred heights, vertical gaps and inset :
     * <pre>
     * maxWidth = max(for_all_comp_in_col(comp.getPreferredSize.width)) + xInset
     * maxHeight = sum(comp.getPreferredSize.height) for_all_comp_in_col(comp)) 
     *             + vGap * nComp + yInset
     * </pre>
     *
     * @param c the maximized container to layout
     * @return the preferred size of the container to fit
     * @see ColumnLayout#minimumLayoutSize(Container)
     */
    @Override
    public Dimension preferredLayoutSize(Container c) {
    	Insets insets = c.getInsets();
        int insetsWidth = insets.left + insets.right;
	int insetsHeight	= insets.top + insets.bottom;
	int width = insetsWidth;
	int height = insetsHeight;
	
	if (!this.stretch || !c.isPreferredSizeSet()) {
	    for (Component cmp : c.getComponents()) {
	    	if (cmp.isVisible()) {
		    	java.awt.Dimension dim = cmp.getPreferredSize();
				width = Math.max(width, dim.width + insetsWidth);
				height += (int)dim.getHeight() + this.vgap;
	    	}
	    }
	} else {
		// This asks the container for its own explicitly set preferred size.
		width += c.getPreferredSize().width;
		height += c.getPreferredSize().height;
	}
	
	return new Dimension(width, height);
    }


    /**
     * Lays out the container using the given container and insets.
     * <p>
     * Position and size are set using {@link Component#setBounds(int, int, int, int) }.
     * Width is always set to container available width. Height is set to graphic element
     * size if streching is disabled.
     * Otherwise the available height is divided on the graphic element equally.
     **/
    @Override
    public void layoutContainer(Container c) {

	final Insets insets = c.getInsets();
	int left = insets.left;
	int top = insets.top;
	// Every component is given the full inner width regardless of its preferred width.
	final int width = c.getWidth() - insets.left - insets.right;
	final int height = c.getHeight() - insets.top - insets.bottom;
	final Component[] cmps = c.getComponents();

	if (!this.stretch) {
	
	    for (Component cmp : cmps) {
	    	if (cmp.isVisible()) {
		    	java.awt.Dimension dim = cmp.getPreferredSize();
		    	cmp.setBounds(left, top, width, dim.height);
		    	top += dim.height + this.vgap;
	    	}
	    }
	
	} else {
		int visibleCmps = 0;
		
	    for (Component cmp : cmps) {			
	    	if (cmp.isVisible()) {
		    	visibleCmps++;
	    	}
		}
		
	    if (visibleCmps > 0) {
		    // The inner height minus the gaps between components is split evenly. Example: height
		    // 100, three components, vgap 10 gives (100-20)/3 = 26 each, and the 2 pixel remainder
		    // stays unused at the bottom.
		    int cmpHeight = (height - (visibleCmps - 1) * this.vgap) / visibleCmps;
		    for (Component cmp : cmps) {
		    	if (cmp.isVisible()) {
					cmp.setBounds(left, top, width, cmpHeight);
					top += cmpHeight + this.vgap;
		    	}
	    	}
	    }
	}
	
    }

}
