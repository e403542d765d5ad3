/*
 * Holds one chart line for drawing: its colour, whether point markers are drawn, and its points in
 * drawing order.
 */
package com.renvorio.pacs.impaxee.gui.chart;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class ChartLineData {

	private final List<IDataPoint> points;

	private final Color color;

	private final boolean areDataPointsDrawn;
	
	ChartLineData(Color color, boolean areDataPointsDrawn, IDataPoint... dataPoints) {
		// Arrays.asList gives a view of the caller's array; the wrapper blocks writes through the
		// list, but changes to that array still show.
		points = Collections.unmodifiableList(Arrays.asList(dataPoints));
		this.color = color;
		this.areDataPointsDrawn = areDataPointsDrawn;
	}
	
	List<IDataPoint> getDataPoints() {
		return points;
	}
	
	Color getColor() {
		return color;
	}
	
	boolean areDataPointsDrawn() {
		return areDataPointsDrawn;
	}
	
}
