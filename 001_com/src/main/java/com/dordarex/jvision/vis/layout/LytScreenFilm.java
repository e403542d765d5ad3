/*
 * Tiles displays through the shared grid routine with both mouse-knocking hooks forced off, so
 * toolbars and scrollbars always claim their own space beside a display whenever its plugin wants
 * them.
 */
package com.dordarex.jvision.vis.layout;

import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;

import java.awt.Container;

/**
 * Layout grid with no space between cells, left and right borders.
 * 
 */
public class LytScreenFilm extends LytScreen
{

	@Override
	protected boolean isToolBarMouseKnockingConfigured()
	{
	    return false;
	}
	
	@Override
	protected boolean isScrollBarMouseKnockingConfigured()
	{
	    return false;
	}

	@Override
	public void layoutContainer(final Container parent)
	{
		tileLayout(parent);
	}

	@Override
	public MainLayoutType getMainLayoutType()
	{
		return MainLayoutType.film;
	}

}
