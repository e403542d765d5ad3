/*
 * Feeds one dataset to the statistics chart: it is named after the annotation text of its
 * presentation object, and its data are the chart's shared statistics objects. The chart's
 * owner-included setting decides, on each call, whether the objects from this series' own image
 * are dropped.
 */
package com.dordarex.jvision.overlay.statistics;

import com.renvorio.pacs.impaxee.statistics.IStatisticsChartSeries;
import com.dordarex.jvision.overlay.StatisticsPresentationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Series data object for one chart dataset.
 */
class OverlayStatisticsChartSeries implements IStatisticsChartSeries<StatisticsPresentationObject> {

    private final OverlayStatisticsChart chart;
    private final StatisticsPresentationObject presentationObject;
    private final List<StatisticsPresentationObject> chartData;

    OverlayStatisticsChartSeries(OverlayStatisticsChart chart,
            StatisticsPresentationObject po,
            List<StatisticsPresentationObject> chartData) {
        this.chart = chart;
        presentationObject = po;
        this.chartData = chartData;
    }

    @Override
    public String getName() {
        // The series label is the current text of the object's annotation text area, read on each
        // call.
        return presentationObject.getAnnotation().getTextArea().getText();
    }

    /**
     * Builds a new list on each call and keeps the order of chartData. For example, with three
     * objects of which one shares this object's image information and the owner excluded, the list
     * has two entries.
     */
    @Override
    public List<StatisticsPresentationObject> getData() {
        List<StatisticsPresentationObject> data = new ArrayList<>(chartData.size());
        for (StatisticsPresentationObject po : chartData) {
            // The comparison is by reference, so only the same image information instance counts
            // as the owner.
            boolean isOwner = po.getImageInformation() == presentationObject.getImageInformation();
            if (isOwner && !chart.isOwnerIncluded()) {
                continue;
            }
            data.add(po);
        }
        return data;
    }

}
