/*
 * One chart sample; getX is plotted on the horizontal axis and getY on the vertical axis.
 */
package com.renvorio.pacs.impaxee.gui.chart;

public interface IDataPoint {

	public double getX();

	public double getY();

}
