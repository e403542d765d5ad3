/*
 * Tiles displays on a free grid of 1 to 99 columns and rows, starting as a single cell, through
 * the shared grid routine with the base mouse-knocking settings.
 */
package com.dordarex.jvision.vis.layout;

import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;

import java.awt.Container;

/**
 * Layout grid with no space between cells, left and right borders.
 * 
 */
public class LytScreenVariable extends LytScreen
{

	public LytScreenVariable()
	{
		minCols = 1;
		maxCols = 99;
		minRows = 1;
		maxRows = 99;

		// Fields get valid values before the setters run.
		super.cols = minCols;
		super.rows = minRows;
		
		setCols(1);
		setRows(1);
	}

	@Override
	public void setRows(int rows)
	{
		super.setRows(rows);
	}


	@Override
	public void layoutContainer(final Container parent)
	{
		tileLayout(parent);
	}

	@Override
	public MainLayoutType getMainLayoutType()
	{
		return MainLayoutType.variable;
	}

}
