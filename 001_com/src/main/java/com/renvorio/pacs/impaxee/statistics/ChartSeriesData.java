/*
 * Holds one chart series: the ROI name, the units of the two axes and the data points in list
 * order. The points list starts empty and the getter returns the list itself, so callers may add
 * points to it, while the setter replaces it with the list it is given.
 */
package com.renvorio.pacs.impaxee.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one chart series with its ROI name and axis units.
 */
public class ChartSeriesData {

    private String xUnit;
    private String yUnit;
    private String roiName;
    private List<ChartDataPoint> chartData = new ArrayList<ChartDataPoint>();

    public String getXUnit() {
        return xUnit;
    }

    public void setXUnit(String xUnit) {
        this.xUnit = xUnit;
    }

    public String getYUnit() {
        return yUnit;
    }

    public void setYUnit(String yUnit) {
        this.yUnit = yUnit;
    }

    public String getROIName() {
        return roiName;
    }

    public void setROIName(String roiName) {
        this.roiName = roiName;
    }

    public List<ChartDataPoint> getChartData() {
        return chartData;
    }

    public void setChartData(List<ChartDataPoint> chartData) {
        this.chartData = chartData;
    }
}
