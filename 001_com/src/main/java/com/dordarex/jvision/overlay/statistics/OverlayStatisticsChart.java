/*
 * Chart of statistics values for every overlay in a view that is usable for statistics, with one
 * series per overlay built from its related objects. While the chart exists, it listens for
 * statistics changes on each overlay and redraws on every change. cleanUp removes those listeners
 * and marks the overlays removable, so it must be called when the chart is discarded. The
 * reference series index can be set by double-clicking a chart item. includeOwner shifts that
 * index when the owner entry is added to or removed from the series.
 */
package com.dordarex.jvision.overlay.statistics;

import com.renvorio.pacs.impaxee.statistics.AbstractStatisticsChartMouseListener;
import com.renvorio.pacs.impaxee.statistics.StatisticsChart;
import com.renvorio.pacs.impaxee.statistics.StatisticsChartDataPoint;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.StatisticsPresentationObject;
import com.dordarex.jvision.overlay.SyncablePresentationObject;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.entity.XYItemEntity;

class OverlayStatisticsChart implements StatisticsPresentationObject.IStatisticsListener {

    private final List<StatisticsPresentationObject> presentationObjects;

    private final StatisticsChart<StatisticsPresentationObject> chart;

    /**
     * Whether the owner entry is currently part of the series. The chart starts with it included.
     */
    private boolean includeOwner = true;

    /**
     * Position of the owner entry within a series' data, counted without the overlay itself. It is
     * written by createChartSeries for each series, so the last series that has an owner
     * determines its value.
     */
    private int ownerIndex;

    private final View view;

    OverlayStatisticsChart(final View view) {
        this.view = view;
        presentationObjects = OverlayStatisticsManager.getUsableOverlays(view);
        for (final StatisticsPresentationObject po : presentationObjects) {
            po.addStatisticsListener(this);
        }
        chart = new StatisticsChart<StatisticsPresentationObject>(createChartSeries());

        chart.getChartPanel().addChartMouseListener(new LineChartMouseListener());

        // The 500x300 size is only a preferred size, so the surrounding layout may still resize
        // the panel.
        chart.getChartPanel().setPreferredSize(new Dimension(500, 300));
    }

    Component getUI() {
        return chart.getChartPanel();
    }

    protected void setRelative(final boolean isRelative) {
        chart.setRelative(isRelative);
    }

    /**
     * Keeps the reference pointing at the same entry when the owner entry is toggled. For
     * ownerIndex 2 and reference 4, excluding the owner gives 3 and including it again gives 4. If
     * the reference is the owner itself, excluding the owner resets it to 0. A reference before
     * the owner is unchanged.
     */
    protected void includeOwner(final boolean inclOwner) {
        if (inclOwner == includeOwner) {
            return;
        }

        int referenceIndex = chart.getReferenceIndex();

        if (ownerIndex == referenceIndex) {
            if (inclOwner) {
                referenceIndex++;
            } else {
                referenceIndex = 0;
            }
        }
        // a reference behind the owner shifts by one when the owner is added or removed
        else if (ownerIndex < referenceIndex) {
            if (inclOwner) {
                referenceIndex++;
            } else {
                referenceIndex--;
            }
        }
        includeOwner = inclOwner;
        chart.setReferenceIndex(referenceIndex);
    }

    /**
     * For each overlay, lists its related objects in sorted order, skipping the overlay itself.
     * The entry whose image information is the same object as the overlay's is recorded as the
     * owner.
     */
    private List<OverlayStatisticsChartSeries> createChartSeries() {
        final List<OverlayStatisticsChartSeries> series = new ArrayList<OverlayStatisticsChartSeries>(
                presentationObjects.size());

        for (final StatisticsPresentationObject po : presentationObjects) {
            final List<StatisticsChartDataPoint<SyncablePresentationObject>> data = StatisticsChartDataPoint.createSortedList(
                    po.getRelatives());
            final List<StatisticsPresentationObject> chartData = new ArrayList<StatisticsPresentationObject>(data.size());

            int index = 0;
            for (final StatisticsChartDataPoint<SyncablePresentationObject> osd : data) {
                final StatisticsPresentationObject presObj = (StatisticsPresentationObject) osd.getData();
                if (presObj == po) {
                    continue;
                }
                final boolean isOwner = presObj.getImageInformation() == po.getImageInformation();

                if (isOwner) {
                    ownerIndex = index;
                }
                chartData.add(presObj);
                // The index advances only for entries that are kept, so it matches positions in
                // chartData.
                index++;
            }
            series.add(new OverlayStatisticsChartSeries(this, po, chartData));
        }

        return series;
    }

    @Override
    public void statisticsUpdated() {
        chart.updateChart();

    }

    protected boolean isInconsistent() {
        return chart.isInconsistent();
    }

    String getInconsistencyMessage() {
        return chart.getInconsistencyMessage();
    }

    boolean isOwnerIncluded() {
        return includeOwner;
    }

    protected void copyToClipboard() {
        chart.copyToClipboard();
    }

    protected ISeriesData createSecondaryCapture() {
        return chart.createSecondaryCapture(view);
    }

    /**
     * Counterpart to the constructor's listener registration. It also sets each overlay as
     * removable again.
     */
    protected void cleanUp() {
        for (final StatisticsPresentationObject po : presentationObjects) {
            po.setRemovable(true);
            po.removeStatisticsListener(this);
        }
    }

    private class LineChartMouseListener extends AbstractStatisticsChartMouseListener {

        @Override
        protected void chartItemDoubleClicked(final XYItemEntity xyItem) {
            // Makes the double-clicked item's index within its series the new reference index.
            chart.setReferenceIndex(xyItem.getItem());
        }

    }
}
