package com.renvorio.pacs.listtext.swingx.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout which lays out all components in a grid with a fixed number of columns and as many rows as needed.
 * Every cell has the size of the largest preferred width and height among the components.
 * 
 */
public class GridLayout2 implements LayoutManager
{
	private int hgap = 10;
	private int vgap = 10;
	private int nCols = 1;

	/**
	 * Lays out all components up to the specified number of columns in a row, using the given horizontal and
	 * vertical gap.
	 * 
	 * @param nCols number of columns for the grid layout.
	 * @param hgap horizontal padding.
	 * @param vgap vertical padding.
	 */
	public GridLayout2(int nCols, int hgap, int vgap)
	{
		// nCols is both the divisor for the row count and the wrap point in layoutContainer. The
		// gaps apply only between cells, never at the edges.
		this.nCols = nCols;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	/**
	 * Lays out all components in a single column. The default horizontal and
	 * vertical gap is set to 10 pixels.
	 */
	public GridLayout2()
	{
		this(1, 10, 10);
	}

	/**
	 * Not supported. LayoutManager just needs to keep the padding and the number of column to deliver. It does
	 * not manage the added components in any way.
	 */
	public void addLayoutComponent(String s, Component c)
	{

	}

	/**
	 * Not supported. LayoutManager just needs to keep the padding and the number of column to deliver. It does
	 * not manage the added components in any way.
	 */
	public void removeLayoutComponent(Component c)
	{

	}

	/**
	 * Calculates the minimum size dimensions for the specified panel given the components in the specified
	 * parent container.
	 * 
	 * @param c the component to be laid out.
	 * 
	 * @see #preferredLayoutSize
	 * @see Component#getMinimumSize
	 */
	public Dimension minimumLayoutSize(Container c)
	{
		// Minimum equals preferred, so the container never reports that it can shrink below the
		// full grid.
		return preferredLayoutSize(c);
	}

	/**
	 * Returns the preferred dimensions for this layout given the components in the specified target container
	 * depending on their default preferred size.
	 * 
	 * @param c the component to be laid out.
	 * 
	 * @see #minimumLayoutSize
	 */
	public Dimension preferredLayoutSize(Container c)
	{
		Insets insets = c.getInsets();
		int width = insets.left + insets.right;
		int height = insets.top + insets.bottom;
		Dimension cmpDim = getComponentDimension(c);
		// All children are counted, including invisible ones, so an invisible component still
		// occupies a cell here and in layoutContainer.
		int nComponents = c.getComponentCount();
		// Example: 7 components in 3 columns give ceil(7 / 3) = 3 rows. With 50x20 cells and gaps
		// of 10, that is 170 x 80 plus the insets.
		int nRows = computeRowCount(nComponents);

		// every column has the width of the largest cell (component)
		width += nCols * cmpDim.width;
		// every row has the height of the largest cell (component)
		height += nRows * cmpDim.height;
		// add the gaps between adjacent columns and rows
		width += (nCols - 1) * hgap;
		height += ((nRows - 1) * vgap);

		return new Dimension(width, height);
	}

	/**
	 * Lays out the container. Each component gets the size of a grid cell, which is the largest preferred
	 * width and height among all components.
	 * 
	 * @param c the container in which to do the layout.
	 */
	public void layoutContainer(Container c)
	{
		Insets insets = c.getInsets(); // insets
		int left = insets.left;
		int top = insets.top;
		int tmpCol = 0; // actual column
		Dimension cmpDim = getComponentDimension(c);

		// place each component in its cell
		for (Component cmp : c.getComponents())
		{
			// Every component gets the same cell size, whatever its own preference. The grid never
			// stretches to the container's actual size.
			cmp.setBounds(left, top, cmpDim.width, cmpDim.height);

			// after each added component increase the column
			tmpCol++;

			// if the row is full start a fresh row
			if (tmpCol >= nCols)
			{
				tmpCol = 0;
				left = insets.left;
				top += cmpDim.height + vgap;
			}
			else
			{
				left += cmpDim.width + hgap;
			}
		}
	}

	/**
	 * Determines and returns an imaginary dimension of a cell (component) in the grid. Each cell gets the
	 * exact dimension (no default size) also if the components on the other cells require less space than the
	 * imaginary grid cell. The maximum is calculated from every components preferred size on the container.
	 * 
	 * @param c the component in which to do the layout.
	 * 
	 * @return the dimension of a single cell
	 */
	public Dimension getComponentDimension(Container c)
	{
		int maxCmpWidth = 0;
		int maxCmpHeight = 0;
		Dimension cmpDim = null;

		// maximum sizes of a cell (component) in the grid
		for (Component cmp : c.getComponents())
		{
			// Invisible components also widen the cell.
			cmpDim = cmp.getPreferredSize();
			maxCmpWidth = Math.max(maxCmpWidth, cmpDim.width);
			maxCmpHeight = Math.max(maxCmpHeight, cmpDim.height);
		}

		return new Dimension(maxCmpWidth, maxCmpHeight);
	}

	/**
	 * Return the current column number.
	 * 
	 * @return current column number.
	 */
	public int getColumnCount()
	{
		return nCols;
	}

	/**
	 * Sets the column number.
	 * 
	 * @param nCols the column number.
	 */
	public void setColumnCount(int nCols)
	{
		// The new count takes effect at the next layout pass. Nothing here starts one.
		this.nCols = nCols;
	}

	/**
	 * Returns the number of rows after layouting.
	 * 
	 * @param totalCount total number of components to be arranged.
	 * 
	 * @return The number of row depending on the provided component count and the number of columns.
	 */
	private int computeRowCount(int totalCount)
	{
		// Division in double precision rounds the partial last row up. Integer division would drop
		// it.
		return (int) Math.ceil((double) totalCount / (double) nCols);
	}
}
