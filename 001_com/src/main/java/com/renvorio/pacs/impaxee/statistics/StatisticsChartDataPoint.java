package com.renvorio.pacs.impaxee.statistics;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageInformationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pairs an object with the acquisition time of its image, so measurements can be put in time
 * order.
 */
public class StatisticsChartDataPoint<T extends IImageInformationProvider> {

    private static final Comparator<StatisticsChartDataPoint<?>> ACQUISITION_ORDER =
        new Comparator<StatisticsChartDataPoint<?>>() {
            @Override
            public int compare(StatisticsChartDataPoint<?> o1, StatisticsChartDataPoint<?> o2) {
                // Long.compare avoids the overflow that subtracting two millisecond values and
                // casting to int could give.
                return Long.compare(o1.acquisitionDateTime, o2.acquisitionDateTime);
            }
        };

    private final T data;
    private final long acquisitionDateTime;

    public StatisticsChartDataPoint(T data) {
        this.data = data;
        // The data object must not be null.
        IImageInformation imageInformation = data.getImageInformation();
        // Objects without an image or an acquisition date get 0, so they sort before all dated
        // ones.
        this.acquisitionDateTime = imageInformation != null && imageInformation.getAcquisitionDateTime() != null
            ? imageInformation.getAcquisitionDateTimeMillis() : 0L;
    }

    public T getData() {
        return data;
    }

    /**
     * @return the acquisition date and time of the image in milliseconds, 0 if the object has no
     *         image or the image no acquisition date
     */
    public long getAcquisitionDateTime() {
        return acquisitionDateTime;
    }

    /**
     * @return one point per object, in the order given
     */
    public static <T extends IImageInformationProvider> List<StatisticsChartDataPoint<T>> create(List<? extends T> data) {
        // Sized to the input; the input list itself is not changed.
        List<StatisticsChartDataPoint<T>> points = new ArrayList<StatisticsChartDataPoint<T>>(data.size());
        for (T element : data) {
            points.add(new StatisticsChartDataPoint<T>(element));
        }
        return points;
    }

    /**
     * @return one point per object, sorted by acquisition time (stable for equal times)
     */
    public static <T extends IImageInformationProvider> List<StatisticsChartDataPoint<T>> createSortedList(
        List<? extends T> data) {
        List<StatisticsChartDataPoint<T>> points = create(data);
        // Collections.sort is a stable merge sort, so objects with equal times keep their input
        // order.
        Collections.sort(points, ACQUISITION_ORDER);
        return points;
    }
}
