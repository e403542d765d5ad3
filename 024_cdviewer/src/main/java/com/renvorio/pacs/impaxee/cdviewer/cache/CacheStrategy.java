/*
 * Answers the storage decision the same way for every image: caching compressed images is left
 * undefined, and caching decompressed images is declined.
 */
package com.renvorio.pacs.impaxee.cdviewer.cache;

import com.renvorio.pacs.data.shared.pixel.ICacheStorageDecision;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.tools.Trilean;

public class CacheStrategy implements ICacheStorageDecision {

    public CacheStrategy() {

    }

    @Override
    public Trilean cacheCompressedImages(IImagePixel imagePixel) {
        return Trilean.UNDEFINED;
    }

    @Override
    public Trilean cacheDecompressedImages(IImagePixel imagePixel) {
        // The imagePixel argument is not read by either method.
        return Trilean.FALSE;
    }

}
