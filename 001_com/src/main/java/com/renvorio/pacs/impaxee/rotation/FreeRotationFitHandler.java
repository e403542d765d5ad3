/*
 * Adapts a FullVisualFitHandler so that zoom fitting uses the width and height of a separate
 * IViewSizeProvider instead of the size passed in. encapsulate wraps only FullVisualFitHandler
 * instances, and unwrap turns a wrapper back into a plain FullVisualFitHandler. set also takes
 * over the provider when it copies from another wrapper.
 */
package com.renvorio.pacs.impaxee.rotation;

import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.FullVisualFitHandler;
import com.dordarex.jvision.image.fithandler.ImageDef;
import com.dordarex.jvision.info.IViewSizeProvider;

class FreeRotationFitHandler extends FullVisualFitHandler
{
	private IViewSizeProvider imageState;

	private FreeRotationFitHandler( FullVisualFitHandler base, IViewSizeProvider imageState )
	{
		super( base );
		this.imageState = imageState;
	}

	static AreaFitHandler encapsulate( AreaFitHandler fh, IViewSizeProvider viewSizeProvider )
	{
		if ( ( fh instanceof FullVisualFitHandler ) )
		{
			return new FreeRotationFitHandler( (FullVisualFitHandler) fh, viewSizeProvider );
		}
		else
		{
			return fh;
		}
	}

	static AreaFitHandler unwrap( AreaFitHandler fh )
	{
		if ( fh instanceof FreeRotationFitHandler )
		{
			return new FullVisualFitHandler( fh );
		}
		else
		{
			return fh;
		}
	}

	@Override
	public void set( AreaFitHandler areaFitHandler )
	{
		super.set( areaFitHandler );

		if ( areaFitHandler instanceof FreeRotationFitHandler )
		{
			this.imageState = ( (FreeRotationFitHandler) areaFitHandler ).imageState;
		}
	}

	@Override
	public void updateZoomFactor( ImageDef imageDef, int viewWidth, int viewHeight )
	{
		// The viewWidth and viewHeight arguments are ignored in favour of the provider's size.
		super.updateZoomFactor( imageDef, imageState.getViewWidth(), imageState.getViewHeight() );
	}

	@Override
	public void prepareCanvasSizeChange( ImageDef activeDef, int viewWidth, int viewHeight )
	{
		// Canvas size changes call the superclass zoom update directly with the given size, so the
		// override above and its provider size are bypassed here.
		super.updateZoomFactor( activeDef, viewWidth, viewHeight );
	}

}
