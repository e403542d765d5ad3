/*
 * Multi-row variant of the stripe layout that spans visuals across monitors, filling each
 * monitor's rows before moving to the next monitor. setRows multiplies the request by the
 * configured screen rows, so the row count covers every monitor row and layoutContainer divides
 * the height among them. Column width comes from the first monitor's width and is reused for the
 * others, each getting as many whole columns as fit. Its own width calculation also reserves the
 * display toolbar thickness.
 */
package com.dordarex.jvision.vis.layout;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.dordarex.config.LayoutConfig;
import com.dordarex.jvision.util.TouchConfigUtils;
import com.dordarex.jvision.vis.Vis2;

import java.awt.Container;

public class LytDisplayFilm extends LytDisplayStripe {

	/**
	 * init is empty here, so the stripe constructor does not call setCols(8) and cols stays 1
	 * until set.
	 */
	public LytDisplayFilm() {
		minRows = 1;
		maxRows = 99;
		minCols = 1;
		maxCols = 99;
	}
	
	@Override
	protected void init() {
	}
	
	/**
	 * E.g. 2 rows with 2 screen rows requests 4, which is then clamped to 1 to 99.
	 */
	@Override
	public void setRows( int nRows ) {
		int monitorRows = LayoutConfig.getInstance().getScreenRows();
		super.setRows(nRows*monitorRows);
	}
	
	@Override
	public void layoutContainer(final Container parent) {
		if(parent == null) return;
		
		int w = parent.getBounds().width;
		int h = parent.getBounds().height;
		int nMonitorsUsed = getMonitorCount();
		int tbw = getVisDisplayToolbarThickness(parent);	
		int monitorRows = LayoutConfig.getInstance().getScreenRows();
			
		int captionHeight = 0;	
		
		Vis2[] vis = getVis(parent);
		Vis2 v = null;
		int x = 1;
		int y = 2;
		int cw = w - 3;
		int ch = h - 4;	
		
		if (vis.length == 0) return; 
		
		ch = (h - 4) / realRows;
		int diffY = (h - 4) - ch * rows;
		int insetY = diffY / 2;
		y += insetY;
		cw = 1;
		int vi = 0;
		// Holds, per row, the x at which the next monitor's block of that row starts.
		int[] wSum = new int[realRows];
		for (int i = 0; i < wSum.length; i++) {
			wSum[i] = 0;
		}	
		// With captionHeight 0 this is (h - 4) / realRows, e.g. h = 804 and realRows = 4 gives 200
		// per row.
		ch = (h - 4 - (monitorRows - 1) * captionHeight) / realRows;
		int origRows = realRows / monitorRows;
		int firstMonitor = 0;

		for (int m = firstMonitor; m < nMonitorsUsed; m++) {
			
			int wInM = getWidthInMonitorExact(parent, m, firstMonitor, nMonitorsUsed, tbw);
				
			// Cell width is fixed from the first monitor, e.g. 1000 / 3 = 333; later monitors fit
			// wInM / 333 whole columns.
			if (m==firstMonitor) cw = Math.max(1, wInM / cols);
			int curCols = wInM / cw;
			
			y = 2 + insetY;
			for (int r = 0; r < realRows; r++) {
				x = wSum[r];
				// Centres the columns in the monitor, e.g. 1000 - 999 + 1 = 2, so x moves right by
				// 1.
				int diff = wInM - cw * curCols + 1;
				x += diff / 2;
				// Stops once all visuals are placed, so trailing cells on later rows or monitors
				// stay empty.
				for (int i = 0; i < curCols && vi < vis.length; i++, vi++) {
					v = vis[vi];
					v.setBounds(x, y, cw, ch);
					x += cw;
				}
				wSum[r] += wInM;				
				y += ch;
				// After each block of origRows rows (one screen row), y advances by captionHeight,
				// and by only half of it after the first block.
				if (monitorRows>1) { 
					if ((r==origRows-1) && (((r+1)%origRows)==0 )) {
						y += captionHeight/2;
					} else if (r>0 && (((r+1)%origRows)==0) ) {
						y += captionHeight;
					}
				}				
			}
		}
	}
	
	@Override
	protected int calculateWidthInMonitor(int width, int nMonitorsUsed, int firstMonitor, int monitor, int tbw, int scrollBarAlignment) {
		boolean useScrollBars = TouchConfigUtils.useScrollBars();
		String toolbaralingment = Config.impaxee.jvision.DISPLAY.ToolBarAlign.get();
		int sw = LayoutConfig.getInstance().getImageAreaWidth();
		int osw = sw / nMonitorsUsed;
		int newWidth = width;
		if (nMonitorsUsed>2) {
			newWidth = width-osw*(nMonitorsUsed-2);
		}	

		if (useScrollBars && (scrollBarAlignment == LEFT || scrollBarAlignment == RIGHT)) {
			newWidth += SCROLLBARTHICKNESS;		
		} 
		
		if (nMonitorsUsed>1 && !(toolbaralingment.equals("TOP")) && !(toolbaralingment.equals("BOTTOM"))) {
			newWidth += 2*tbw;	
		} else {
			newWidth += tbw;
		}				
			
		if (nMonitorsUsed>1) newWidth /= 2;
		if (monitor==firstMonitor) {
			if (useScrollBars && (scrollBarAlignment == LEFT || scrollBarAlignment == RIGHT && nMonitorsUsed == 1)) {
				newWidth -= SCROLLBARTHICKNESS;
			}
			if (toolbaralingment.equals("LEFT")) {
				newWidth -= tbw;
			}
			newWidth -= tbw;
		} else if( (monitor==(firstMonitor+nMonitorsUsed-1)) ) {
			if (useScrollBars && scrollBarAlignment == RIGHT) {
				newWidth -= SCROLLBARTHICKNESS;
			}
			if (toolbaralingment.equals("RIGHT")) {
				newWidth -= tbw;
			}
		} else {
			newWidth = osw;
		}
		
		return newWidth;
	}

	@Override
	public MainLayoutType getMainLayoutType() {
		return MainLayoutType.film;
	}
	
}
