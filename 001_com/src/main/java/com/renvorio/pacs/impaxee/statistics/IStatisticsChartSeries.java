package com.renvorio.pacs.impaxee.statistics;

import java.util.List;

/**
 * A named line of a statistics chart.
 */
public interface IStatisticsChartSeries<T extends IStatisticsChartData> {

    /**
     * @return the name shown in the legend
     */
    String getName();

    /**
     * @return the measurements of this series, in any order
     */
    List<T> getData();
}
