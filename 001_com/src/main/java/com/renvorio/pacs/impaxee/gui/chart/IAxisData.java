/*
 * Contract for one chart axis: unit text, tick marks, a value range built from registered data,
 * and a linear mapping to pixels once setPixelRange is called.
 */
package com.renvorio.pacs.impaxee.gui.chart;

public interface IAxisData {

	public String getUnit();
	
	public void setUnit(String unit);
	
	public int getTickMarkCount();
	
	public String getTickMarkLabel(int index);
	
	public double getMinimum();

	public double getMaximum();
	
	public void setMinimum(double min);

	public void setMaximum(double max);
	
	public void registerDataValue(double value);

	public void setPixelRange(int minPixel, int maxPixel);
	
	public int convertToPixelSpace(double value);
	
}
