/*
 * Decides whether frames are cached, judging decompressed frames by sample count, lossiness and
 * pixel count, and leaving compressed caching undecided.
 */
package com.renvorio.pacs.data.pixeldata.frame.impl;

import com.renvorio.pacs.data.shared.pixel.ICacheStorageDecision;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.tools.Trilean;

public class DefaultCaching implements ICacheStorageDecision {

	/**
	 * pixel count above which decompressed single-sample images are cached
	 */
	private static final int sliceImageSize = 1024*1024*3;

	@SuppressWarnings("findbugs:NP_BOOLEAN_RETURN_NULL")
	@Override
	public Trilean cacheCompressedImages(IImagePixel imagePixel)
	{
		return Trilean.UNDEFINED;
	}
	
	@Override
	public Trilean cacheDecompressedImages(IImagePixel imagePixel) {
		// Three-sample frames always return from this branch: lossless ones are cached, and lossy
		// ones only above one million pixels. The products use long so that large dimensions
		// cannot overflow int.
		if(imagePixel.getSamplesPerPixel()==3) // multi values in frame
		  if(imagePixel.isLossy())
		  {
		    if(imagePixel.getColumns()*(long)imagePixel.getRows()>1_000_000)
		      return Trilean.TRUE;
		    else
		      return Trilean.FALSE;
		  }
		  else
			  return Trilean.TRUE;
		
		// For example, a one-sample 2048x2048 frame has 4,194,304 pixels, which is above
		// 3,145,728, so this returns TRUE; a 1024x1024 frame gives FALSE.
		if(imagePixel.getColumns()*(long)imagePixel.getRows()>(long)sliceImageSize)
			return Trilean.TRUE;
		else
			return Trilean.FALSE;
	}
}
