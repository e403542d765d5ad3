package com.dordarex.jvision.overlay.statistics;

/**
 * Callback signalling that a chart's content has changed, without passing any details.
 */
public interface IChartListener {

    public void chartUpdated();
}
