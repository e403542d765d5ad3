/*
 * Places visuals side by side in a single row spread across monitors, each monitor receiving cols
 * visuals at the width computed from the first monitor. Per-monitor widths come from an estimate
 * built from the main frame width, the main toolbar, the display toolbars and the scroll bars.
 * Once the parent has a width, they come instead from calculateWidthInMonitor splitting that
 * width. With the merged-monitor setting on, the monitor count is treated as 1 and the exact width
 * sums the estimates. recalcRealCols uses the same widths to size the slot total.
 */
package com.dordarex.jvision.vis.layout;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.dordarex.config.LayoutConfig;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.main.Modes;
import com.dordarex.jvision.util.TouchConfigUtils;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Container;

public class LytDisplayStripe extends LytDisplay {

	/**
	 * Read once when the class loads, so later changes to the setting do not affect it.
	 */
	private static final boolean mergedSingleMonitor = Config.impaxee.local.MONITORS.UseMonitorsTogetherInStripeLayout.get();
	
	public LytDisplayStripe() {
		minRows = 1;
		maxRows = 1;
		minCols = 1;
		maxCols = 8;

		init();
	}
	
	/**
	 * Called from the constructor; subclasses may override it to skip the default of 8 columns.
	 */
	protected void init() {
		setCols(8);
	}
	
	@Override
	protected void recalcRealCols(final Container parent) {
		realCols = cols;

		// With one monitor, or with merged monitors, the real count is just cols.
		int nMonitors = getMonitorCount();
		if (nMonitors <= 1)
			return;

		int tbw = getVisDisplayToolbarThickness(parent);
		int colSum = 0;
		int cw0 = 0;
		int firstMonitor = 0;
		for (int m = firstMonitor; m < nMonitors; m++) {
			int wInM = getWidthInMonitorEstimate(parent, m, firstMonitor, nMonitors, tbw);
			if (m==firstMonitor) {
				cw0 = Math.max(1, wInM / cols);
			}			
			// Each monitor contributes its width divided by the first monitor's cell width,
			// rounded; e.g. cols 4 with widths 1000 and 1100 gives cw0 250 and 4 + 4 = 8 real
			// columns.
			colSum += Math.round((double)wInM / cw0);
		}
		realCols = colSum;		
	}

	@Override
	public void layoutContainer(final Container parent) {
		if( parent == null )
			return;

		int w = parent.getBounds().width;
		int h = parent.getBounds().height;
		int nMonitorsUsed = getMonitorCount();
		
		int tbw = getVisDisplayToolbarThickness(parent);
		
		Vis2[] vis = getVis(parent);
		Vis2 v = null;		
		int x= 1; 
		int y = 2;
		int cw = w - 3;
		// There is one row, so every visual gets y = 2 and the full height minus 4.
		int ch = h - 4;

		if (vis.length == 0) return;

		cw = 1;
		int vi = 0;
		int wSum = 0;
		int firstMonitor = 0;
		for (int m = firstMonitor; m < nMonitorsUsed; m++) {
			int wInM = getWidthInMonitorExact(parent, m, firstMonitor, nMonitorsUsed, tbw);

			if (m==firstMonitor) { 
				cw = wInM / cols;
			}
			// Guards against a zero width when the monitor is narrower than cols pixels.
			cw = cw == 0 ? 1 : cw;
			int curCols = cols;
			x = wSum;
			// Centres the row in the monitor; with no remainder diff is 1 and x moves 1 extra.
			// E.g. 1000 / 8 = 125 gives x = wSum + 1, while 1003 gives diff 4 and x moves 2.
			int diff = wInM - cw * curCols + 1;
			if (diff == 1) {
				x++;
			}
			x += diff / 2;

			String scrollbaralingment = Config.impaxee.jvision.DISPLAY.ScrollBarAlign.get();
			// With a right scroll bar and several monitors, the first monitor's block and all
			// later ones shift right by the scroll bar thickness.
			if ( (m==0) && (nMonitorsUsed>1) && (scrollbaralingment.equalsIgnoreCase("RIGHT"))){
				x+=SCROLLBARTHICKNESS;
				wSum += SCROLLBARTHICKNESS;
			}
			
			for (int i = 0; i < curCols && vi < vis.length; i++, vi++) {
				v = vis[vi]; 
				v.setBounds(x, y, cw, ch);
				x += cw; 
			}
			wSum += wInM;
		}
	}

	/**
	 * The estimate splits the frame width minus 8 per monitor. It reserves a main toolbar of a
	 * fifth of that share when the toolbar is active and in default mode, display toolbars on both
	 * outer edges and the scroll bar on its side, while middle monitors get image area width /
	 * monitor count. E.g. one monitor, frame 1928, tbw 20, no scroll bars: mtbw 384 and insets 408
	 * and 24 give 1920 - 432 - 8 = 1480.
	 */
	private int getWidthInMonitorEstimate(Container parent, int monitor, int firstMonitor, int nMonitorsUsed, int tbw) {
		MainFrame2 mf = JVision2.getMainFrame();
		VisScreen2 vs = mf.getScreens().get(0);

		int mfw = mf.getBounds().width;		
		int mtbw = ((mfw - 4 - 4)/nMonitorsUsed)/5;	
		if (!vs.getMainToolBar().isActive()) {
			mtbw = 0;
		}
		if (JVision2.getMainFrame().getToolBarMode() != Modes.TOOLBAR_DEFAULT) {
			mtbw = 0;
		}
				
		int leftInset = mtbw + tbw + 4;
		int rightInset = tbw + 4;
		
		boolean useScrollBars = TouchConfigUtils.useScrollBars();
		int scrollerAlign = RIGHT;
		if (useScrollBars) {
			String scalign = Config.impaxee.jvision.DISPLAY.ScrollBarAlign.get();
			if (scalign.equalsIgnoreCase("LEFT")) {
				scrollerAlign = LEFT;
			}
			if (scalign.equalsIgnoreCase("TOP")) {
				scrollerAlign = TOP;
			}
			if (scalign.equalsIgnoreCase("BOTTOM")) {
				scrollerAlign = BOTTOM;
			}			
		}
		int sbw = 0;
		if(useScrollBars){		
			sbw = SCROLLBARTHICKNESS;
			if (scrollerAlign==TOP || scrollerAlign==BOTTOM) {
				sbw = 0;
			}
		}
		if(useScrollBars && scrollerAlign == LEFT){
			leftInset +=sbw;
		} else if(useScrollBars && scrollerAlign == RIGHT){
			rightInset +=sbw;
		}

		int sw = LayoutConfig.getInstance().getImageAreaWidth();
		int osw = sw / nMonitorsUsed;
		int ofw = (mfw - 4 - 4)/nMonitorsUsed;
		if ( (monitor>firstMonitor) && (monitor<(firstMonitor+nMonitorsUsed-1)) ) {
			return osw;
		} else if (monitor>firstMonitor) {
			rightInset +=mtbw;			
		} 
		
		int ret = ofw;
		if (monitor==firstMonitor) {
			ret -= leftInset;
		}
		if (monitor==(firstMonitor+nMonitorsUsed-1)) {
			ret -= rightInset;				
		}
		// Once the parent has a positive width, that width is split by calculateWidthInMonitor;
		// the inset-based value applies only to a parent without width.
		if( parent != null && parent.getWidth() > 0 ) {
			return calculateWidthInMonitor(parent.getWidth(), nMonitorsUsed, firstMonitor, monitor, tbw, scrollerAlign);
		} else {
			return ret-8;
		}

	}
	
	/**
	 * Middle monitors take image area width / count each, and the remaining width is halved
	 * between the first and last monitors. A side scroll bar is added before halving, then removed
	 * afterward from the first monitor and, for RIGHT, from the last. E.g. width 2000, two
	 * monitors, right scroll bar: 2018 / 2 = 1009, so 991 each.
	 */
	protected int calculateWidthInMonitor(int width, int nMonitorsUsed, int firstMonitor, int monitor, int tbw, int scrollBarAlignment) {
		boolean useScrollBars = TouchConfigUtils.useScrollBars();

		int sw = LayoutConfig.getInstance().getImageAreaWidth();
		int osw = sw / nMonitorsUsed;
		int newWidth = width;
		
		if (nMonitorsUsed>2) {
			newWidth = width-osw*(nMonitorsUsed-2);
		}	
		
		if (useScrollBars && (scrollBarAlignment == LEFT || scrollBarAlignment == RIGHT) ) {
			newWidth += SCROLLBARTHICKNESS;	
		}
		
		if (nMonitorsUsed>1) newWidth /= 2;
		if( (monitor==firstMonitor) ) {
			if (useScrollBars && (scrollBarAlignment == LEFT || scrollBarAlignment == RIGHT) ) {
				newWidth -= SCROLLBARTHICKNESS;
			}
		} else if( (monitor==(firstMonitor+nMonitorsUsed-1)) ) {
			if (useScrollBars && scrollBarAlignment == RIGHT) {
				newWidth -= SCROLLBARTHICKNESS;	
			}
		} else {
			newWidth = osw;
		}

		return newWidth;
	}

	protected int getWidthInMonitorExact(Container parent, int monitor, int firstMonitor, int nMonitorsUsed, int tbw) {	
		if (parent == null) {
			return 0;
		}
		int width = 0;
		// Merged setting: sums the estimates for monitor indices 0 up to nMonitorsUsed - 1 and
		// treats the result as one wide monitor.
		if (mergedSingleMonitor) {
			for ( int i= 0 ;i<nMonitorsUsed; i++) {
				width += getWidthInMonitorEstimate(parent, i, firstMonitor, nMonitorsUsed, tbw);
			}
		} else  {
			width = getWidthInMonitorEstimate(parent, monitor, firstMonitor, nMonitorsUsed, tbw);
		}

		return width;
	}

	protected int getMonitorCount() { 
		if (mergedSingleMonitor) 
			return 1;
		else 
			return LayoutConfig.getInstance().getScreenCount();
	}
	
	
	@Override
	public MainLayoutType getMainLayoutType() {
		return MainLayoutType.stripe;
	}

}
