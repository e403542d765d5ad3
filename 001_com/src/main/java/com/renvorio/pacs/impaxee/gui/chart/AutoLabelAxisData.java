/*
 * Labels an axis with evenly spaced values from its current minimum to its current maximum, each
 * rounded to one decimal.
 */
package com.renvorio.pacs.impaxee.gui.chart;

class AutoLabelAxisData extends AbstractAxisData {

	private final int tickMarkCount;
	
	AutoLabelAxisData(final int tickMarkCount) {
		// Label spacing divides by the count minus one, so fewer than two marks would leave no
		// interval.
		if (tickMarkCount < 2) {
			throw new IllegalArgumentException("At least two tick marks are required.");
		}
		
		this.tickMarkCount = tickMarkCount;
	}
	
	@Override
	public int getTickMarkCount() {
		return tickMarkCount;
	}

	@Override
	public String getTickMarkLabel(int index) {
		// Example: minimum 0, maximum 10 and 5 marks give index 3 the value 10 × 3 / 4 = 7.5.
		double value = roundToOneDecimal(getMinimum() + (getMaximum() - getMinimum()) * index / (tickMarkCount - 1.0));
		return String.valueOf(value);
	}

}
