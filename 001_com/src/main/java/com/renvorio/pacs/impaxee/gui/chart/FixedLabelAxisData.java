/*
 * Gives an axis a preset list of tick labels. They can be interpolated from raw long samples,
 * rounded to one decimal from numeric tick values, or passed in as strings. The value range still
 * comes from registered data, and setMinimum and setMaximum are ignored, so the range is exactly
 * the data extent.
 */
package com.renvorio.pacs.impaxee.gui.chart;

public class FixedLabelAxisData extends AbstractAxisData {
	
	private final String[] tickMarkLabels;

	public FixedLabelAxisData(long[] values, int tickMarkCount) {
		// A null array passes through as null to the String constructor, which rejects it.
		this(calculateXTickMarks(values, tickMarkCount));
	}
	
	public FixedLabelAxisData(double[] tickMarkValues) {
		this(roundXTickMarks(tickMarkValues));
	}
	
	public FixedLabelAxisData(String[] tickMarkLabels) {
		if (tickMarkLabels == null) {
			throw new IllegalArgumentException("No tick mark labels specified.");
		}
		
		// Cloned so that later changes to the caller's array leave the labels unchanged.
		this.tickMarkLabels = tickMarkLabels.clone();
	}

    private static double[] calculateXTickMarks(final long[] values, int tickMarkCount) {
    	if (values == null) {
    		return null;
    	}
    	
        double[] xTickMarks = new double[tickMarkCount];

        for (int i = 0; i < tickMarkCount; ++i) {
        	// Maps the tick index onto a fractional sample position. Example: 4 samples and 3
        	// marks give index 1 the position 1.5, which averages samples 1 and 2.
        	double exact = (i / (tickMarkCount - 1.0)) * (values.length - 1.0);
        	int x1 = (int) exact;
        	int x2 = x1 + 1;
        	
        	// The last mark lands on the final sample index, so it takes the last value.
        	if (x2 >= values.length) {
        		xTickMarks[i] = values[values.length - 1];
            } else {
                double w2 = exact - x1;
                double w1 = x2 - exact;

                double value = w1 * values[x1] + w2 * values[x2];
                xTickMarks[i] = value;
            }
        }

        return xTickMarks;
    }

    private static String[] roundXTickMarks(final double[] tickMarkValues) {
    	if (tickMarkValues == null) {
    		return null;
    	}
    	
    	String[] rounded = new String[tickMarkValues.length];
    	for (int i = 0; i < tickMarkValues.length; ++i) {
            rounded[i] = String.valueOf(roundToOneDecimal(tickMarkValues[i]));
        }
    	
    	return rounded;
    }
	
	@Override
	public int getTickMarkCount() {
		// The count always equals the number of labels supplied.
		return tickMarkLabels.length;
	}

	@Override
	public String getTickMarkLabel(int index) {
		return tickMarkLabels[index];
	}

    @Override
    public void setMinimum(double min) {
        // Do nothing.
    }

    @Override
    public void setMaximum(double max) {
        // Do nothing.
    }

}
