package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.tools.Trilean;

/**
 * Decides which pixel data is kept in the cache; UNDEFINED leaves the decision to the next one
 * or to the default.
 */
public interface ICacheStorageDecision {

	/**
	 * Return UNDEFINED to leave the choice for compressed data to the next decision.
	 */
	public Trilean cacheCompressedImages(IImagePixel imagePixel);

	public Trilean cacheDecompressedImages(IImagePixel imagePixel);
}
