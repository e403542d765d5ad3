/*
 * Lays out a container's children in a single row or column. The minimum and preferred sizes sum
 * the children's sizes along the main axis plus one gap between each pair of neighbours, take the
 * largest child on the cross axis, and add the insets. When the preferred size fits, each child
 * keeps its preferred extent and is centered in an equal slot; otherwise all children share one
 * uniform extent separated by the gap. Each child fills the inner extent of the cross axis.
 */
package com.renvorio.pacs.impaxee.vistoolbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A gap layout manager for the vis-display toolbar.
 */
public class VisDisplayToolbarLayout implements LayoutManager {
	
	/**
	 * Selects the main axis along which the children are placed.
	 */
	public static enum Orientation {
		Vertical,
		Horizontal;
	}

	/**
	 * Never negative, because the constructor and setGap both clamp negative input to 0.
	 */
	private int gap = 0;
	private Orientation orientation;
	
	public VisDisplayToolbarLayout(Orientation orientation, int gap) {
		if (orientation == null) throw new IllegalArgumentException("argument must not be null!");
		this.orientation = orientation;
		this.gap = gap < 0 ? 0 : gap;
	}

	/**
	 * Returns the single gap, which is used along the main axis in either orientation.
	 */
	public int getVerticalGap() {
		return gap;
	}
	
	public Orientation getOrientation() {
		return orientation;
	}

	public void setGap(int h) {
		gap = Math.max(0, h);
	}
	
	public void setOrientation(Orientation orientation) {
		if (orientation == null) throw new IllegalArgumentException("argument must not be null!");
		this.orientation = orientation;
	}

	/**
	 * No per-name bookkeeping is needed, since every method reads the parent's components
	 * directly.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {}


	@Override
	public void removeLayoutComponent(Component comp) {}


	@Override
	public Dimension minimumLayoutSize(Container parent) {
		// Example: horizontal, three children with minimum widths 20, 30 and 40, heights 10, 25
		// and 15, gap 4 and zero insets give width 20+30+40+2*4 = 98 and height 25. With no
		// children only the insets are returned.
		Insets insets = parent.getInsets();
		int minWidth = insets.left + insets.right;
		int minHeight = insets.top + insets.bottom;
		
		if (parent.getComponentCount() > 0) {
			if (Orientation.Horizontal.equals(orientation)) {
				int maxComponentHeight = 0;
				Component childs[] = parent.getComponents();
				for( Component c : childs ) {
					Dimension minSize = c.getMinimumSize();
					
					if ( maxComponentHeight < minSize.height ) maxComponentHeight = minSize.height;
					minWidth += minSize.width;
				}
				minHeight += maxComponentHeight;
				// n children have n-1 gaps between them; the count check above keeps this from
				// going negative.
				minWidth += (parent.getComponentCount() - 1) * gap;
			}
			else if (Orientation.Vertical.equals(orientation)) {
				int maxComponentWidth = 0;
				Component childs[] = parent.getComponents();
				for( Component c : childs ) {
					Dimension minSize = c.getMinimumSize();
					
					if ( maxComponentWidth < minSize.width ) maxComponentWidth = minSize.width;
					minHeight += minSize.height;
				}
				minWidth += maxComponentWidth;
				minHeight += (parent.getComponentCount() - 1) * gap;
			}
		}

		return new Dimension(minWidth, minHeight);
	} // minimumLayoutSize()


	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		int prefWidth = insets.left + insets.right;
		int prefHeight = insets.top + insets.bottom;
		
		if (parent.getComponentCount() > 0) {
			if (Orientation.Horizontal.equals(orientation)) {
				int maxComponentHeight = 0;
				Component childs[] = parent.getComponents();
				for (Component c : childs) {
					Dimension prefSize = c.getPreferredSize();
					
					if ( maxComponentHeight < prefSize.height ) maxComponentHeight = prefSize.height;
					prefWidth += prefSize.width;
				}
				prefHeight += maxComponentHeight;
				prefWidth += (parent.getComponentCount() - 1) * gap;
			}
			else if (Orientation.Vertical.equals(orientation)) {
				int maxComponentWidth = 0;
				Component childs[] = parent.getComponents();
				for (Component c : childs) {
					Dimension prefSize = c.getPreferredSize();
					
					if ( maxComponentWidth < prefSize.width ) maxComponentWidth = prefSize.width;
					prefHeight += prefSize.height;
				}
				prefWidth += maxComponentWidth;
				prefHeight += (parent.getComponentCount() - 1) * gap;
			}
		}

		return new Dimension(prefWidth, prefHeight);
	} // preferredLayoutSize()


	@Override
	public void layoutContainer(Container parent) {
		int nCount = parent.getComponentCount();
		
		if( nCount > 0 ) {

			if (Orientation.Horizontal.equals(orientation)) {
				Insets insets = parent.getInsets();
				int y = insets.top;
				int x = insets.left;
				int width = parent.getWidth() - insets.left - insets.right;
				int height = parent.getHeight() - insets.top - insets.bottom;
				// The preferred width already includes the insets, so it is compared with the
				// parent's full width.
				boolean accomodatePrefWidths = preferredLayoutSize(parent).width <= parent.getWidth();
				
				if (accomodatePrefWidths) {
					// layout parent components at preferred sizes and distribute their centers equally along the available space
					int accomodateWidth = width / nCount;
					for( int i = 0; i < nCount; i++ ) {
						Component c = parent.getComponent(i);
						int prefWidth = c.getPreferredSize().width;
						
						c.setBounds(x + (i + 1) * accomodateWidth - accomodateWidth/2 - prefWidth/2, y, prefWidth, height);
					}
				} else {
					// layout the parent components side-by-side, their maximum width is determined by a uniform width for all of 'em
					// and the gap in between 
					int scaledWidth = (width - (nCount - 1) * gap) / nCount;
					for( int i = 0; i < nCount; i++ ) {
						Component c = parent.getComponent(i);
						c.setBounds(x, y, scaledWidth, height);
						// The gap is added only between children, not after the last one.
						x += scaledWidth + ( (i < nCount - 1) ? gap : 0 );
					}
				}
			}
			else if (Orientation.Vertical.equals(orientation)) {
				Insets insets = parent.getInsets();
				int y = insets.top;
				int x = insets.left;
				int width = parent.getWidth() - insets.left - insets.right;
				int height = parent.getHeight() - insets.top - insets.bottom;
				boolean accomodatePrefHeights = preferredLayoutSize(parent).height <= parent.getHeight();
				
				if (accomodatePrefHeights) {
					// layout parent components at preferred sizes and distribute their centers equally along the available space
					int accomodateHeight = height / nCount;
					for( int i = 0; i < nCount; i++ ) {
						Component c = parent.getComponent(i);
						int prefHeight = c.getPreferredSize().height;
						
						c.setBounds(x, y + (i + 1) * accomodateHeight - accomodateHeight/2 - prefHeight/2, width, prefHeight);
					}
				} else {
					// layout the parent components one below the other, their maximum height is determined by a uniform height for all of 'em
					// and the gap in between 
					int scaledHeight = (height - (nCount - 1) * gap) / nCount;
					for( int i = 0; i < nCount; i++ ) {
						Component c = parent.getComponent(i);
						c.setBounds(x, y, width, scaledHeight);
						y += scaledHeight + ( (i < nCount - 1) ? gap : 0 );
					}
				}
			}

		}
	} // layoutContainer()

}
