package com.renvorio.pacs.impaxee.statistics;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.entity.XYItemEntity;

/**
 * Hands a double click on a data point of a statistics chart to {@link #chartItemDoubleClicked}.
 */
public abstract class AbstractStatisticsChartMouseListener implements ChartMouseListener {

    @Override
    public void chartMouseClicked(ChartMouseEvent event) {
        // Only the second click of a pair counts; a third click, or a double click on anything
        // other than a data item, is ignored.
        if (event.getTrigger().getClickCount() == 2 && event.getEntity() instanceof XYItemEntity) {
            chartItemDoubleClicked((XYItemEntity) event.getEntity());
        }
    }

    @Override
    public void chartMouseMoved(ChartMouseEvent event) {
    }

    protected abstract void chartItemDoubleClicked(XYItemEntity xyItem);
}
