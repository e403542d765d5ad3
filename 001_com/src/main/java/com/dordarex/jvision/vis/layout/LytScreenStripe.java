/*
 * Stacks one display per row, each spanning the container's width, with its scrollbar on the
 * configured side and its toolbar at the right end of the row. Row counts are kept scaled by the
 * configured number of screen rows, because setRows multiplies every requested value by it before
 * storing it. Scrollbars are used only when the touch configuration asks for them, with their side
 * read from the display configuration.
 */
package com.dordarex.jvision.vis.layout;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.dordarex.config.LayoutConfig;
import com.dordarex.jvision.util.TouchConfigUtils;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Container;

/**
 * Layouts the cells in the grid in a stripe mode.
 */
public class LytScreenStripe extends LytScreen
{
	
	public LytScreenStripe()
	{
		int monitorRows = LayoutConfig.getInstance().getScreenRows();

		minRows = 1;
		maxRows = 99*monitorRows;
		
		// Goes through the setRows override below, so the count handed to the base is multiplied
		// by the screen rows once more.
		setCols(maxCols);
		setRows(maxRows);
	}
	
	@Override
	public void setRows(int rows)
	{
		int monitorRows = LayoutConfig.getInstance().getScreenRows();
		super.setRows(rows * monitorRows);
	}


	@Override
	public void layoutContainer(final Container parent)
	{
		if(parent == null)
			return;
		
		final int w = parent.getBounds().width;
		final int h = parent.getBounds().height;

		final int tbw = getVisDisplayToolbarThickness(parent);

		final VisDisplay2[] displays = getDisplays(parent);
		int monitorRows = LayoutConfig.getInstance().getScreenRows();
		int captionHeight = 0;

		if (displays.length == 0)
		{
			return;
		}

		// scroller alignment: 0 = left, 1 = right, 2 = top, 3 = bottom
		boolean useScrollBars = TouchConfigUtils.useScrollBars();
		int scrollerAlign = RIGHT;
		if (useScrollBars)
		{
			// Any value other than LEFT, TOP or BOTTOM keeps the default right side.
			String scalign = Config.impaxee.jvision.DISPLAY.ScrollBarAlign.get();
			if (scalign.equalsIgnoreCase("LEFT"))
				scrollerAlign = LEFT;
			if (scalign.equalsIgnoreCase("TOP"))
				scrollerAlign = TOP;
			if (scalign.equalsIgnoreCase("BOTTOM"))
				scrollerAlign = BOTTOM;
		}
		
		int sbw = 0;
		int sbh = 0;
		if (useScrollBars)
		{
			sbw = SCROLLBARTHICKNESS;
			sbh = 0;
			if (scrollerAlign == TOP || scrollerAlign == BOTTOM)
			{
				sbw = 0;
				sbh = SCROLLBARTHICKNESS;
			}
		}

		final VisDisplay2 vd = displays[0];
		int x = 1;
		int y = 2;
		int cw = w - sbw - tbw - 3;
		int ch = h - sbh - 4;
		// Height left after a 4 pixel margin and one horizontal scrollbar per row, split evenly;
		// e.g. h=1002 and 4 rows give 249 per row with 2 pixels over, so rows start 1 pixel lower
		// to center them.
		ch = (h - (sbh * rows) - 4) / rows;
		int diff = (h - (sbh * rows) - 4) - ch * rows;
		int inset = diff / 2;
		y += inset;

		if (monitorRows > 1)
				ch = (h - (sbh * rows) - 4 - (monitorRows - 1) * captionHeight) / rows;
		// Rows per screen row; e.g. 6 rows over 2 screen rows gives 3.
		int origRows = (this.rows > monitorRows) ? this.rows/monitorRows : this.rows;

		int tbh = ch;
		if (useScrollBars && (scrollerAlign == TOP || scrollerAlign == BOTTOM))
			tbh += sbh;
		
		int startX = x;
		for (int row = 0; row < rows; row++)
		{
			x = startX;
			// Expects at least as many displays as rows; display i fills row i.
			final VisDisplay2 disp = displays[row];
			
			// orientation: 1 = vertical, 0 = horizontal
			if (useScrollBars && (scrollerAlign == LEFT || scrollerAlign == RIGHT))
				disp.getScrollBar().setOrientation(1);
			else if (useScrollBars && (scrollerAlign == TOP || scrollerAlign == BOTTOM))
				disp.getScrollBar().setOrientation(0);
			
			int sbx = x;
			int tby = y; 
			if (useScrollBars && scrollerAlign == LEFT)
			{
				disp.getScrollBar().setBounds(x, y, sbw, ch);
				x += sbw;
			}
			if (useScrollBars && scrollerAlign == TOP)
			{
				disp.getScrollBar().setBounds(x, y, cw, sbh);
				y += sbh;
			}
	
			disp.setBounds(x, y, cw, ch); 
			x += cw;
	
			if (useScrollBars && scrollerAlign == RIGHT)
			{
				disp.getScrollBar().setBounds(x, y, sbw, ch);
				x += sbw;
			}
			
			if (useScrollBars && scrollerAlign == BOTTOM)
			{
				disp.getScrollBar().setBounds(sbx, y + ch, cw, sbh);
				y += sbh;
			}

			// The toolbar goes after the display and any right scrollbar, starting at the row's
			// top, as tall as the display plus any horizontal scrollbar.
			disp.getToolBar().setBounds(x, tby, tbw, tbh);
			
			y += ch;

			if (monitorRows > 1)
			{
				if (row == origRows - 1 && (row+1) % origRows == 0)
				{
					y += captionHeight / 2;
				}
				else if (row > 0 && (row+1) % origRows == 0)
				{
					y += captionHeight;
				}
			}
		}
	}

	@Override
	public MainLayoutType getMainLayoutType()
	{
		return MainLayoutType.stripe;
	}

}
