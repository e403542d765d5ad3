/*
 * Read-only window settings: gray count, data and logical center and width, rescale slope and
 * intercept, and conversions between stored data and logical values. dataToLogicalWithoutIntercept
 * is deprecated and may throw UnsupportedOperationException.
 */
package com.dordarex.jvision.image;

public interface IWindowSettings
{
	public boolean isSigned();
	public String getUnit();
	public int getGrays();
	public int getDataWidth();
	public int getDataCenter();
	public double getCenter();
	public double getWidth();
	public double getNormalizedCenter();
	public double getNormalizedWidth();
	public double getIntercept();
	public double getSlope();
	public double dataToLogical(double data);
	/** @deprecated */ @Deprecated public double dataToLogicalWithoutIntercept(double data) throws java.lang.UnsupportedOperationException;
	public double dataToLogicalNoLut(double data);
	public double logicalToData(double logical);
}
