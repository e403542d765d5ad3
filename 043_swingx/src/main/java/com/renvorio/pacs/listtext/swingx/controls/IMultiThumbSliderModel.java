/*
 * Widens the range model to one value per thumb, set by index or all at once; its single-value and
 * extent methods are deprecated.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import javax.swing.BoundedRangeModel;

public interface IMultiThumbSliderModel extends BoundedRangeModel {
	
	@Override
	@Deprecated
	public void setExtent(int extent);
	
	@Override
	@Deprecated
	public int getValue();
	
	@Override
	@Deprecated
	public void setValue(int value);

	public int getValue(int index);
	
	public void setValue(int index, int value);
	
	public void setValues(int... values) throws IllegalArgumentException;
	
}
