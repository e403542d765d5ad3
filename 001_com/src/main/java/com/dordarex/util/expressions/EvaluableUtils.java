package com.dordarex.util.expressions;

/**
 * Static helpers for values resolved from evaluable data.
 */
public abstract class EvaluableUtils
{
	/**
	 * A number gives its double value; anything else is parsed from its text, surrounding blanks
	 * ignored. Text that is no number throws a NumberFormatException.
	 */
	public static double toDouble(Object value)
	{
		if (value instanceof Number)
		{
			return ((Number) value).doubleValue();
		}
		// A null value throws NullPointerException. "NaN" and "Infinity" parse to those values,
		// and " 2.5 " parses to 2.5.
		return Double.parseDouble(value.toString().trim());
	}

}
