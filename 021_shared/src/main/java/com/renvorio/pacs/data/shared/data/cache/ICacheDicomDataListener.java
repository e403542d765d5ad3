package com.renvorio.pacs.data.shared.data.cache;

import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;

/**
 * Specialization of the IDicomDataListener that allow caching of pixelData.
 * 
 */
public interface ICacheDicomDataListener extends IDicomDataListener {
    /**
     * Cache the provided pixel data. A listener implementing this method MUST
     * ensure that the provided {@link IPixelDataInfo} has the same cache key as
     * the one returned by this call. So basically either cache the provided one
     * in which case return it or cache it in another place and return the new
     * one (the registered listener supporting registerPixelData will then
     * update the Source to refer to the new IPixelDataInfo)
     * 
     * @param cacheKey
     * @param pixelDataInfo
     * @return the pixelDataInfo containing the cacheKey data
     */
    IPixelDataInfo cachePixelData(String cacheKey, IPixelDataInfo pixelDataInfo, int ratio);
}
