/*
 * Holds the grid state shared by the screen layouts (column and row counts from the base plus an
 * optional map of merged cells) and places the VisDisplay2 children of a container on that grid.
 * Displays are taken in the container's component order and assigned to cells left to right, top
 * to bottom. A merged cell, keyed by its top-left cell and sized in cells, lets one display span
 * several cells while the cells it covers receive no display. tileLayout sizes each cell from the
 * container bounds, then for each display places its toolbar, its scrollbar and the display
 * itself, shrinking the display by the bars that the display's plugin wants and that are not set
 * to mouse knocking. Equivalence, type and required display count are delegated to StateLytScreen
 * static helpers with this object as the state.
 */
package com.dordarex.jvision.vis.layout;

import com.renvorio.pacs.impaxee.hanging.model.enums.VariableLayout;
import com.renvorio.pacs.impaxee.vistoolbar.VisDisplayToolBar;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayScrollBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Summarizes the common behavior of layout managers for visualization displays,
 * such as the tiled layout and the stripe layout.<br>
 * For more information, see:<br>
 * {@link LytScreenFilm},
 * {@link LytScreenStripe},
 * {@link LytScreenVariable}
 */
public abstract class LytScreen
extends Lyt<StateLytScreen>
implements IStateLytScreen
{

	/**
	 * Merged cells keyed by the top-left cell as (column, row), valued by the span in columns
	 * (width) and rows (height); null or empty means a plain grid.
	 */
	private Map<Point, Dimension> mergedCells;
	
	/**
	 * @param otherCols
	 * @param otherRows
	 * @param otherMergedCells
	 * @return
	 *          true: both layouts have the same parameters<br>
	 *          false: they have different parameters
	 */
	public boolean isEquivalent(int otherCols, int otherRows, Map<Point, Dimension> otherMergedCells)
	{
		// Wraps the raw values in a temporary state so both overloads share one comparison.
		return isEquivalent(new StateLytScreen(otherCols, otherRows, otherMergedCells));
	}

	public boolean isEquivalent(IStateLytScreen other)
	{
		return StateLytScreen.isEquivalent(this, other);
	}
	
	/**
	 * @return
	 *         {@link StateLytScreen#getType(IStateLytScreen)}
	 */
	public String getType()
	{
		return StateLytScreen.getType(this);
	}
	
	/**
	 * @return
	 *         the description of the matching {@link VariableLayout},
	 *         or null if no variable layout matches
	 */
	public String getDescription()
	{
		// Returns the description of the first predefined variable layout, in enum order, whose
		// parameters match this layout's.
		for (VariableLayout type : VariableLayout.values())
		{
			if (isEquivalent(type))
			{
				return type.getDescription();
			}
		}
		return null;
	}
	
	@Override
	public Map<Point, Dimension> getMergedCells()
	{
		if (mergedCells == null)
		{
			return null;
		}
		// Callers get a read-only view, so changes must go through setMergedCells.
		return Collections.unmodifiableMap(mergedCells);
	}
	
	public void setMergedCells(Map<Point, Dimension> mergedCells)
	{
		// Stores the given map itself, not a copy, so later changes to it by the caller show up in
		// the next layout pass.
		this.mergedCells = mergedCells;
	}
	
	public boolean hasMergedCells()
	{
		return (mergedCells != null && !mergedCells.isEmpty());
	}
	
	/**
	 * Returns the current number of {@link VisDisplay2}s in the state
	 * @param parent
	 * @return number of displays in grid
	 */
	public int getDisplayCount(final Container parent)
	{
		// Only VisDisplay2 children count; any other child components are skipped.
		final Component[] c = parent.getComponents();
		int sum = 0;
		for (int i = 0; i < c.length; i++)
		{
			if (c[i] instanceof VisDisplay2)
			{
				sum++;
			}
		}
		return sum;
	}
	
	/**
	 * Returns all {@link VisDisplay2}s in the layout
	 * @param parent
	 * @return VisDisplay2[] Array of displays in grid
	 */
	public VisDisplay2[] getDisplays(final Container parent)
	{
		final Component[] c = parent.getComponents();
		final List<VisDisplay2> list = new ArrayList<VisDisplay2>(c.length);
		for (int i = 0; i < c.length; i++)
		{
			if (c[i] instanceof VisDisplay2)
			{
				list.add((VisDisplay2) c[i]);
			}
		}
		return list.toArray(new VisDisplay2[list.size()]);
	}

	public boolean allowsOneMoreDisplay(Container parent)
	{
		if (parent == null)
			return false;
		
		// True only while fewer displays are present than required; a null container never accepts
		// one.
		return getDisplayCount(parent) < getRequiredDisplayCount();
	}
	
	/**
	 * @param parent
	 * @return
	 *          0 : number of displays corresponds to number of cells<br> 
	 *          >< 0 : number of still missing VisDisplay2s
	 */
	public int getMissingDisplayCount(Container parent)
	{
		if (parent == null)
			return 0;
		
		// Positive when displays are missing, negative when there are more displays than required;
		// e.g. 4 required and 5 present gives -1.
		return getRequiredDisplayCount() - getDisplayCount(parent);
	}
	/**
	 * @return number of cells required/maximum number of displays possible 
	 */
	protected int getRequiredDisplayCount()
	{
		return StateLytScreen.getRequiredDisplayCount(this);
	}
		
	/**
	 * Return the row of the specified display, or -1 if not found.
	 */
	public int getRowOfDisplay(final VisDisplay2 display)
	{
		// Counts cells in the same left-to-right, top-to-bottom order in which displays are taken
		// from the container, so with 3 columns the display at index 4 is found in row 1.
		final VisDisplay2[] displays = getDisplays(display.getScreen());
		int i = 0;
		for (int row = 0; row < rows; row++)
		{
			for (int col = 0; (i < displays.length) && (col < cols); col++, i++)
			{
				if (displays[i] == display)
				{
					return row;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Return the column of the specified display, or -1 if not found.
	 */
	public int getColumnOfDisplay(final VisDisplay2 display)
	{
		// Same walk as getRowOfDisplay; with 3 columns index 4 yields column 1.
		final VisDisplay2[] displays = getDisplays(display.getScreen());
		int i = 0;
		for (int row = 0; row < rows; row++)
		{
			for (int col = 0; (i < displays.length) && (col < cols); col++, i++)
			{
				if (displays[i] == display)
				{
					return col;
				}
			}
		}
		return -1;
	}
	
	protected boolean isToolBarMouseKnockingConfigured()
	{
	    return VisDisplayToolBar.isToolbarMouseKnockingConfigured();
	}
	
	protected int getToolbarAlignment()
	{
	    return VisDisplayToolBar.getConfiguredAlignment();
	}
	
	// alignments: 0 = left, 1 = right, 2 = top, 3 = bottom
	protected int getVerticalToolbarWidth(int toolbarAlignment, Container parent)
	{
	    // A toolbar only costs width when it sits left or right; top and bottom cost height
	    // instead.
	    if(!(toolbarAlignment == LEFT ||
	            toolbarAlignment == RIGHT))
	        return 0;
	    
	    return getVisDisplayToolbarThickness(parent);
	}
	
	protected int getHorizontalToolbarHeight(int toolbarAlignment, Container parent)
	{
	    if(!(toolbarAlignment == TOP ||
	            toolbarAlignment == BOTTOM))
	            return 0;
	    
	    return getVisDisplayToolbarThickness(parent);
	}
	
	protected boolean isScrollBarMouseKnockingConfigured()
	{
	    return VisDisplayScrollBar.isHideScrollbar();
	}
	
	protected int getScrollbarAlignment()
	{
	    return VisDisplayScrollBar.getConfiguredAlignment();
	}
	
	protected int getVerticalScrollbarWidth(int scrollbarAlignment)
	{
	    if(!(scrollbarAlignment == LEFT ||
	            scrollbarAlignment == RIGHT))
	        return 0;
	    
	    return SCROLLBARTHICKNESS;
	}
	
	protected int getHorizontalScrollbarHeight(int scrollbarAlignment)
	{
	    if(!(scrollbarAlignment == TOP ||
	            scrollbarAlignment == BOTTOM))
	            return 0;
	    
	    return SCROLLBARTHICKNESS;
	}
	
	protected void setScrollbarOrientation(VisDisplay2 visDisplay, int scrollbarAlignment)
	{
	    // An undefined alignment leaves the scrollbar's current orientation untouched.
	    if(scrollbarAlignment == UNDEFINED)
	        return;
	    
	    // left/right: vertical (1), otherwise horizontal (0)
	    visDisplay.getScrollBar().setOrientation((scrollbarAlignment == LEFT ||
	            scrollbarAlignment == RIGHT) ? 1 : 0);
	}
	
	/**
	 * Positions the {@link VisDisplay2}s in a tiled manner.<br>
	 * 
	 * @param parent
	 *            all visualization displays belonging to that {@link Container}
	 */
	void tileLayout(final Container parent)
	{
	    if(parent == null)
            return;

		final VisDisplay2[] displays = getDisplays(parent);

		if(displays.length == 0)
		    return;

		int width = parent.getBounds().width;
		int height = parent.getBounds().height;
		
		int toolbarAlignment = getToolbarAlignment();
		int scrollbarAlignment = getScrollbarAlignment();
		

		// Avoid scrollbar and toolbar sharing the same side
		scrollbarAlignment = VisDisplayScrollBar.adjustScrollBarAlignment(scrollbarAlignment, toolbarAlignment);
		
		int potentialVerticalScrollbarWidth = getVerticalScrollbarWidth(scrollbarAlignment);
		int potentialHorizontalScrollbarHeight = getHorizontalScrollbarHeight(scrollbarAlignment);
		int potentialVerticalToolbarWidth = getVerticalToolbarWidth(toolbarAlignment, parent);
		int potentialHorizontalToolbarHeight = getHorizontalToolbarHeight(toolbarAlignment, parent);
		
		/*** WHERE TO START AND END ***/
		int X_BORDERS = 0;
		int Y_BORDERS = 0;

		int xStart = 0;
		int yStart = 0;
		int overallDisplayWidth = width - X_BORDERS;
		int overallDisplayHeight = height - Y_BORDERS;
		
		// Integer division with cols and rows at least 1: e.g. 1000 pixels over 3 columns gives
		// 333 each, and the leftover pixel at the right stays empty.
		final int columnWidth = overallDisplayWidth / cols;
		final int rowHeight = overallDisplayHeight / rows;

		/*** BEGIN TILING LOOP ***/
		int displayIndex = 0;
		// Cells covered by a merge already laid out; since spans are met in scan order, they only
		// hide cells to their right and below.
		Set<Point> hiddenCells = new HashSet<Point>();
		for (int row = 0; row < rows; row++)
		{
			// reset the next slot in columns to start at the left side
			int currentX = 0;
			// Stops once displays run out, leaving the remaining cells empty; hidden cells consume
			// no display.
			for (int col = 0; (displayIndex < displays.length) && (col < cols); col++)
			{
			    Point cellCoordinates = new Point(col, row);
			    if (hiddenCells.contains(cellCoordinates))
			    {
			        // A merged cell covers this cell. Update current
			        // x-coordinate accordingly.
			        currentX = X_BORDERS + (col + 1) * columnWidth;
			    }
			    else
			    {
			        final VisDisplay2 visDisplay = displays[displayIndex];
    				displayIndex++;
    				final VisDisplayToolBar tb = visDisplay.getToolBar();
    				
    				boolean isToolbarAllowedByPlugin = visDisplay.getData().getDisplayPlugin().wantsDisplayToolbar();
                    boolean isScrollbarAllowedByPlugin = visDisplay.getData().getDisplayPlugin().wantsScrollbar();
    				
    				// A bar reserves space only if the display's plugin wants it and mouse
    				// knocking is off; otherwise the display gets the full cell in that direction.
    				int verticalScrollbarWidth = ((!isScrollBarMouseKnockingConfigured()) && isScrollbarAllowedByPlugin) ? potentialVerticalScrollbarWidth : 0;
    				int horizontalScrollbarHeight = ((!isScrollBarMouseKnockingConfigured()) && isScrollbarAllowedByPlugin) ? potentialHorizontalScrollbarHeight : 0;
    				int verticalToolbarWidth = ((!isToolBarMouseKnockingConfigured()) && isToolbarAllowedByPlugin) ? potentialVerticalToolbarWidth : 0;
                    int horizontalToolbarHeight = ((!isToolBarMouseKnockingConfigured()) && isToolbarAllowedByPlugin) ? potentialHorizontalToolbarHeight : 0;
                    
    				int currentY = yStart;
    				// The display's own size is the cell minus the reserved bars; e.g. a 333 pixel
    				// column with a 15 pixel vertical scrollbar and a 30 pixel toolbar leaves 288.
    				int visdisplayWidth = columnWidth - verticalScrollbarWidth - verticalToolbarWidth;
    				int visdisplayHeight = rowHeight - horizontalScrollbarHeight - horizontalToolbarHeight;
    				
                    Dimension extent = getDisplayExtent(cellCoordinates);
    				// An extent of 1x1 behaves like an ordinary cell; null means this cell starts
    				// no merge.
    				if (extent != null && ((extent.width != 1) || (extent.height != 1)))
    				{
    				    // merged cells: mark all covered cells as hidden
                        for (int hiddenCol = col; hiddenCol < col + extent.width; hiddenCol++)
                        {
                            for (int hiddenRow = row; hiddenRow < row + extent.height; hiddenRow++)
                            {
                                hiddenCells.add(new Point(hiddenCol, hiddenRow));
                            }
                        }
                        // increase/correct overall width and height
    
                        visdisplayWidth *= extent.width; 
                        // The display grows by whole cells and also takes the bar space of the
                        // cells it covers, since only one toolbar and scrollbar are placed per
                        // display: 288 with a width of 2 becomes 2*288 + 45 = 621, i.e. 666 minus
                        // one set of bars.
                        visdisplayWidth += (extent.width - 1) * (verticalScrollbarWidth + verticalToolbarWidth);
                        visdisplayHeight *= extent.height;
                        visdisplayHeight += (extent.height - 1) * (horizontalScrollbarHeight + horizontalToolbarHeight);
    				}
    				
    				// A plugin without toolbar gets zero bounds, so its toolbar takes no area.
    				if(isToolbarAllowedByPlugin == false)
                        tb.setBounds(0, 0, 0, 0);
    				else
    				{
        				// With mouse knocking on, a hidden toolbar gets zero thickness, while a
        				// shown one keeps its full thickness and, as no space was reserved, lies
        				// over the display.
        				int actualVerticalToolbarWidth = (!isToolBarMouseKnockingConfigured() || !tb.isHidden()) ? getVerticalToolbarWidth(toolbarAlignment, parent) : 0;
        				int actualHorizontalToolbarHeight = (!isToolBarMouseKnockingConfigured() || !tb.isHidden()) ? getHorizontalToolbarHeight(toolbarAlignment, parent) : 0;
        				
        				switch (toolbarAlignment)
                        {
        				
        					// The left toolbar comes first, so currentX moves past its reserved
        					// width before the scrollbar and display are placed; its height also
        					// covers a horizontal scrollbar.
        					case LEFT: // left
        						tb.setBounds(currentX, yStart, actualVerticalToolbarWidth, visdisplayHeight+horizontalScrollbarHeight);
        						currentX += verticalToolbarWidth;
        						break;
        					case RIGHT: // right
        					    // Places it after the display and any reserved scrollbar; with
        					    // mouse knocking it is pulled back by its own width, so it stays
        					    // inside the cell over the display's right edge.
        					    int currentToolbarX = currentX + visdisplayWidth + (0 + (!isScrollBarMouseKnockingConfigured() ? verticalScrollbarWidth : 0)) - (0 + ((isToolBarMouseKnockingConfigured()) ? actualVerticalToolbarWidth : 0));
        						tb.setBounds(currentToolbarX, yStart, actualVerticalToolbarWidth, visdisplayHeight+horizontalScrollbarHeight);
        						break;
        					case TOP: // top
        						tb.setBounds(currentX, yStart, visdisplayWidth+verticalScrollbarWidth, actualHorizontalToolbarHeight);
        						// A top toolbar pushes the scrollbar and the display down by the
        						// reserved height.
        						currentY += horizontalToolbarHeight;
        						break;
        					case BOTTOM: // bottom
        					    // Mirrors the right case on the vertical axis.
        					    int currentToolbarY = yStart + visdisplayHeight + (0 + (!isScrollBarMouseKnockingConfigured() ? horizontalScrollbarHeight : 0)) - (0 + ((isToolBarMouseKnockingConfigured()) ? actualHorizontalToolbarHeight : 0));
        						tb.setBounds(currentX, currentToolbarY, visdisplayWidth+verticalScrollbarWidth, actualHorizontalToolbarHeight);
        						break;
        				}
    				}

    
    				final VisDisplayScrollBar sb = visDisplay.getScrollBar();
    				if(isScrollbarAllowedByPlugin == false)
                    {
                        sb.setBounds(0, 0, 0, 0);
                    }
    				else
    				{
        				// Orientation is set on every pass, so it follows the current alignment.
        				setScrollbarOrientation(visDisplay, scrollbarAlignment);
        				
        				// With mouse knocking on, the scrollbar gets thickness only while visible,
        				// and then covers part of the display since nothing was reserved.
        				int actualVerticalScrollbarWidth = (!isScrollBarMouseKnockingConfigured() || sb.isVisible()) ? getVerticalScrollbarWidth(scrollbarAlignment) : 0;
        				int actualHorizontalScrollbarHeight = (!isScrollBarMouseKnockingConfigured() || sb.isVisible()) ? getHorizontalScrollbarHeight(scrollbarAlignment) : 0;
        				
        				switch (scrollbarAlignment)
                        {
        					case LEFT: // left
        						sb.setBounds(currentX, currentY, actualVerticalScrollbarWidth, visdisplayHeight);
        						currentX += verticalScrollbarWidth;
        						break;
        					case RIGHT: // right
        					    // A right scrollbar sits just after the display, or with mouse
        					    // knocking is pulled inside it by its own width.
        					    int currentScrollbarX = currentX + visdisplayWidth - ((isScrollBarMouseKnockingConfigured()) ? actualVerticalScrollbarWidth : 0);
        						sb.setBounds(currentScrollbarX, currentY, actualVerticalScrollbarWidth, visdisplayHeight);
        						break;
        					case TOP: // top
        						sb.setBounds(currentX, currentY, visdisplayWidth, actualHorizontalScrollbarHeight);
        						currentY += horizontalScrollbarHeight;
        						break;
        					case BOTTOM: // bottom
        					    int currentScrollbarY = currentY + visdisplayHeight - ((isScrollBarMouseKnockingConfigured()) ? actualHorizontalScrollbarHeight : 0);
        						sb.setBounds(currentX, currentScrollbarY, visdisplayWidth, actualHorizontalScrollbarHeight);
        						break;
        				}
    				}
    				
    				// currentX and currentY now point past any left or top bars, so the display
    				// fills the rest of its cell or merged span.
    				visDisplay.setBounds(currentX, currentY, visdisplayWidth, visdisplayHeight);
    				// The next column starts from the grid line rather than from the bars placed
    				// here, so merged widths cannot shift later cells.
    				currentX = X_BORDERS + (col + 1) * columnWidth;
			    }
			}
			// Rows advance by the fixed row height; a taller span extends into the rows below,
			// whose cells are skipped through hiddenCells.
			yStart += rowHeight;
		}
	}
	
	/**
	 * returns width and height in units of cells
	 * @param cellCoordinates
	 * @return the extent of the merged cell starting at the given coordinates, or null
	 */
	private Dimension getDisplayExtent(Point cellCoordinates)
	{
	    // Without a merge map every cell counts as 1x1.
	    if(mergedCells == null)
	        return null;
	    return mergedCells.get(cellCoordinates);
	}
	
}
