/*
 * Wait-for-images view whose multipleSeriesPossible answers true unless loadSingleStudyOrSeries is
 * set; it creates no display views and ignores property changes.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IFrameObjectData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ExternalAppWaitForImagesView extends WaitForImagesView implements PropertyChangeListener {
    /**
     * Starts false, so multipleSeriesPossible returns true until a subclass or same-package code
     * sets it.
     */
    protected boolean loadSingleStudyOrSeries = false;
	
	public ExternalAppWaitForImagesView(IFrameObjectData[] fods,	IDisplaySet displaySetContainer) 
	{
		super(fods, displaySetContainer);
	}

	@Override
	public boolean multipleSeriesPossible() 
	{
		return !loadSingleStudyOrSeries;
	}
	
	@Override
	public View[] createDisplayViews(IFrameObjectData[] fods) 
	{
		return null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) 
	{
	}
}
