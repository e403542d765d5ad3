package com.renvorio.pacs.impaxee.statistics;

/**
 * One point of a chart series: seconds since the first acquisition, the absolute and the relative
 * value, the acquisition time and the series number of the image.
 */
public class ChartDataPoint {

    /**
     * All fields start at zero, so a point whose setters were not all called shows zeros instead
     * of failing.
     */
    private double x;
    private double y;
    private double yRel;
    /**
     * Milliseconds; the table turns this value into a Date to print the time.
     */
    private long acquisitionDateTime;
    private int seriesNumber;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getYRel() {
        return yRel;
    }

    public void setYRel(double yRel) {
        this.yRel = yRel;
    }

    public long getAcquisitionDateTime() {
        return acquisitionDateTime;
    }

    public void setAcquisitionDateTime(long acquisitionDateTime) {
        this.acquisitionDateTime = acquisitionDateTime;
    }

    public int getSeriesNumber() {
        return seriesNumber;
    }

    public void setSeriesNumber(int seriesNumber) {
        this.seriesNumber = seriesNumber;
    }
}
