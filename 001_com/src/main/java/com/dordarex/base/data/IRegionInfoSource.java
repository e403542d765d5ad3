package com.dordarex.base.data;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;

/**
 * A source of statistics for an image region; when several sources apply, the one with the highest
 * priority is shown.
 */
public interface IRegionInfoSource {

    /**
     * Returns the priority of this information source. An implementation of the ImageRegionProperties interface with a
     * higher value will be displayed instead of a source with a lower priority value.
     */
    public int getInfoSourcePriority();

    /**
     * lastX and lastY give the pointer position; the overload below adds an optional frame and
     * segment index.
     */
    public IImageRegionProperties getImageRegionProperties(ImageRegion imageRegion, int lastX, int lastY,
            IValueMapping valueMapping);

    public IImageRegionProperties getImageRegionProperties(ImageRegion imageRegion, int lastX, int lastY,
            IValueMapping valueMapping, Integer frameIndex, Integer segmentIndex);

}
