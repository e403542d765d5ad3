/*
 * Wraps a displayed area so that its two corners come from the delegate's four-element free
 * rotation area when one exists. When it does not, the delegate's own corners are used. The free
 * rotation area getter itself reports null, so readers of this wrapper see that area only through
 * the corners.
 */
package com.renvorio.pacs.impaxee.rotation;

import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IDisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;

import java.util.Map;

/**
 * Delegates all method calls to the delegate, except that the displayed area corners are taken from the
 * delegate's free rotation displayed area if it has one.
 * 
 */
class FreeRotationDisplayedArea implements IDisplayedArea
{
	/**
	 * Source of every value this wrapper returns; set once in the constructor.
	 */
	private final IDisplayedArea delegate;

	FreeRotationDisplayedArea( IDisplayedArea delegate )
	{
		this.delegate = delegate;
	}

	public Map<String, ReferencedImage> referencedImages()
	{
		return this.delegate.referencedImages();
	}

	@Override
	public int[] getDisplayedAreaBottomRightHandCorner()
	{
		// Indices 2 and 3 of the free rotation area are taken as the bottom-right x and y.
		// Example: {10, 20, 500, 400} gives {500, 400}. A new array is built on each call.
		int[] displayedArea = this.delegate.getFreeRotationDisplayedArea();
		if ( displayedArea == null )
		{
			return this.delegate.getDisplayedAreaBottomRightHandCorner();
		}
		else
		{
			return new int[] { displayedArea[2], displayedArea[3] };
		}
	}

	@Override
	public int[] getDisplayedAreaTopLeftHandCorner()
	{
		// Indices 0 and 1 are taken as the top-left x and y, so {10, 20, 500, 400} gives {10, 20}.
		int[] displayedArea = this.delegate.getFreeRotationDisplayedArea();
		if ( displayedArea == null )
		{
			return this.delegate.getDisplayedAreaTopLeftHandCorner();
		}
		else
		{
			return new int[] { displayedArea[0], displayedArea[1] };
		}
	}

	public int[] getPresentationPixelAspectRatio()
	{
		return this.delegate.getPresentationPixelAspectRatio();
	}

	public Float getPresentationPixelMagnificationRatio()
	{
		return this.delegate.getPresentationPixelMagnificationRatio();
	}

	public double[] getPresentationPixelSpacing()
	{
		return this.delegate.getPresentationPixelSpacing();
	}

	public PresentationSizeMode getPresentationSizeMode()
	{
		return this.delegate.getPresentationSizeMode();
	}

	/**
	 * Returns null instead of delegating, so the wrapper itself never reports a free rotation
	 * area.
	 */
	public int[] getFreeRotationDisplayedArea()
	{
		return null;
	}

	public double[] get3DDisplayedArea()
	{
		return this.delegate.get3DDisplayedArea();
	}

}
