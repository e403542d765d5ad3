package com.renvorio.pacs.listtext.swingx.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Row (vertical arrangement of components) FlowLayout. 
 * 
 */
public class RowLayout implements LayoutManager 
{
	// padding between two adjacent rows.
	private int vgap = 10;
	private boolean stretch = false;
	
	/**
	 * Creates a new RowLayout with the given vertical gap.
	 * @param vgap vertical gap between two adjacent rows; negative values are treated as 0.
	 * @param stretch whether the visible components share the available height equally.
	 */
	public RowLayout(int vgap, boolean stretch) {
		// Every constructor passes through here, so a negative gap is always stored as 0.
		this.vgap = vgap >= 0 ? vgap : 0;
		this.stretch = stretch;
	}
	
	/**
	 * Creates a new RowLayout with the given vertical gap.
	 * @param vgap vertical gap between two adjacent rows.
	 */
	public RowLayout(int vgap) {
		this(vgap, false);
	}
	
	/**
	 * Creates a new RowLayout with default vertical gap.
	 */
	public RowLayout() {
		this(10);
	}
	
	
	/**
	 * In stretch mode the visible components share the inner height equally instead of using their
	 * preferred heights.
	 */
	public boolean isStretchingEnabled()
	{
		return stretch;
	}
	
	public void setStretchingEnabled(boolean enable)
	{
		// The new mode takes effect at the next layout pass. Nothing here starts one.
		this.stretch = enable;
	}

	/**
	 * Not supported. LayoutManager just needs to keep the gap and the stretching mode. It does
	 * not manage the added components in any way.
	 */
	public void addLayoutComponent(String s, Component c)
	{

	}

	/**
	 * Not supported. LayoutManager just needs to keep the gap and the stretching mode. It does
	 * not manage the added components in any way.
	 */
	public void removeLayoutComponent(Component c) 
	{
		
	}

	/**
	 * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
	 */
	public Dimension minimumLayoutSize(Container c) 
	{
		Insets insets = c.getInsets();
		int insetsWidth = insets.left + insets.right;
		int insetsHeight = insets.top + insets.bottom;
		int width = insetsWidth;
		int height = insetsHeight;
		
		// In stretch mode the minimum is just the insets.
		if(!stretch){
			for (Component cmp : c.getComponents()) {
				if (cmp.isVisible()) {
					Dimension dim = cmp.getMinimumSize();
					width = (int)Math.max(width, dim.getWidth() + insetsWidth);
					// vgap is added after every visible component, including the last, matching
					// the way layoutContainer advances top.
					height += dim.getHeight()+vgap;
				}
			}
		}		
		
		return new Dimension(width, height);
	}

	/**
	 * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
	 */
	public Dimension preferredLayoutSize(Container c) 
	{
		Insets insets = c.getInsets();
		int insetsWidth = insets.left + insets.right;
		int insetsHeight = insets.top + insets.bottom;
		int width = insetsWidth;
		int height = insetsHeight;
		
		if(!stretch){
			for (Component cmp : c.getComponents()) {
				if (cmp.isVisible()) {
					Dimension dim = cmp.getPreferredSize();
					width = Math.max(width, dim.width + insetsWidth);
					height += dim.getHeight()+vgap;
				}
			}
		}
		else if (c.isPreferredSizeSet()) {
			// In stretch mode the preferred size is the container's explicitly set preferred size
			// with the insets added on top, not a sum over the children. Without one it is just
			// the insets.
			width += c.getPreferredSize().width;
			height += c.getPreferredSize().height;
		}

		return new Dimension(width, height);
	}

	/**
	 * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
	 */
	public void layoutContainer(Container c) 
	{
		Insets insets = c.getInsets();
		
		int left = insets.left;
		int top = insets.top;
		int width = c.getWidth() - insets.left - insets.right;
		int height = c.getHeight() - insets.top - insets.bottom;
		
		Component[] cmps = c.getComponents();
		if(!stretch) {
		
			for (Component cmp : cmps) {
				if (cmp.isVisible()) {
					Dimension dim = cmp.getPreferredSize();
					// Each row spans the full inner width. Rows beyond the bottom edge are still
					// placed.
					cmp.setBounds(left, top, width, dim.height);
					top += dim.height + vgap;
				}
			}
		}
		else {
			int visibleCmps = 0;
			for (Component cmp : cmps) {
				if (cmp.isVisible()) {
					visibleCmps++;
				}
			}
			
			// This avoids dividing by zero when no component is visible.
			if(visibleCmps > 0) {
				// divide the available height equally among the visible components
				int cmpHeight = (height - (visibleCmps-1) * vgap) / visibleCmps;
				
				for (Component cmp : cmps) {
					if (cmp.isVisible()) {					
						cmp.setBounds(left, top, width, cmpHeight);
						top += cmpHeight + vgap;
					}
				}
			}
		}
		
	}
}
