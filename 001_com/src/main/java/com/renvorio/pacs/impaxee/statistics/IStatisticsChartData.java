package com.renvorio.pacs.impaxee.statistics;

import com.dordarex.base.data.IImageInformationProvider;

/**
 * One measurement shown in a statistics chart: its statistics and the image it was taken on.
 */
public interface IStatisticsChartData extends IImageInformationProvider {

    /**
     * Statistics of the region measured on the image this object provides.
     */
    IStatistics getStatistics();
}
