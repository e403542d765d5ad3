package com.renvorio.pacs.impaxee.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageInformationProvider;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The ROI statistics chart puts the measurements of a region on the time axis in the order their
 * images were acquired (StatisticsChart, OverlayStatisticsManager).
 */
class StatisticsChartDataPointTest {

	private static IImageInformationProvider acquiredAt(long millis) {
		IImageInformation info = (IImageInformation) Proxy.newProxyInstance(IImageInformation.class.getClassLoader(),
			new Class<?>[] { IImageInformation.class }, (proxy, method, args) -> {
				if (method.getName().equals("getAcquisitionDateTimeMillis")) {
					return Long.valueOf(millis);
				}
				throw new UnsupportedOperationException(method.getName());
			});
		return () -> info;
	}

	@Test
	void measurementsAreOrderedByAcquisitionTimeKeepingTiesInPlace() {
		IImageInformationProvider late = acquiredAt(3000);
		IImageInformationProvider early = acquiredAt(1000);
		IImageInformationProvider sameAsEarly = acquiredAt(1000);
		IImageInformationProvider noImage = () -> null;

		List<StatisticsChartDataPoint<IImageInformationProvider>> points = StatisticsChartDataPoint
			.createSortedList(Arrays.asList(late, early, sameAsEarly, noImage));

		assertEquals(noImage, points.get(0).getData());
		assertEquals(early, points.get(1).getData());
		assertEquals(sameAsEarly, points.get(2).getData());
		assertEquals(late, points.get(3).getData());
		assertEquals(3000L, points.get(3).getAcquisitionDateTime());
	}
}
