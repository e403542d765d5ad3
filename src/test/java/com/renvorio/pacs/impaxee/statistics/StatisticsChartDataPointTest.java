package com.renvorio.pacs.impaxee.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.base.data.ImageInformation2;
import com.dordarex.base.data.IImageInformationProvider;
import com.dordarex.jvision.ViewerTestPlatform;

import java.util.Arrays;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ROI statistics chart puts the measurements of a region on the time axis in the order their
 * images were acquired (StatisticsChart, OverlayStatisticsManager); an image without acquisition
 * date stands at time 0.
 */
class StatisticsChartDataPointTest {

	/**
	 * Counter that gives each image a distinct SOP Instance UID.
	 */
	private static int images;

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	/** An image acquired on the given date and time (null: no Acquisition Date/Time). */
	private static IImageInformationProvider acquiredAt(String date, String time) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.2");
		// Pre-increment, so the first image ends in ".1".
		ds.setString(Tag.SOPInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.60." + ++images);
		ds.setString(Tag.Modality, VR.CS, "CT");
		ds.setInt(Tag.Rows, VR.US, 64);
		ds.setInt(Tag.Columns, VR.US, 64);
		if (date != null) {
			ds.setString(Tag.AcquisitionDate, VR.DA, date);
			ds.setString(Tag.AcquisitionTime, VR.TM, time);
		}
		ImageInformation2 info = new ImageInformation2(ds, false);
		// The provider returns the same information object on every call.
		return () -> info;
	}

	@Test
	void measurementsAreOrderedByAcquisitionTimeKeepingTiesInPlace() {
		IImageInformationProvider late = acquiredAt("20240105", "102000");
		IImageInformationProvider early = acquiredAt("20240105", "092000");
		IImageInformationProvider sameAsEarly = acquiredAt("20240105", "092000");
		// A provider whose image information is null. It sorts like an undated image.
		IImageInformationProvider noImage = () -> null;

		List<StatisticsChartDataPoint<IImageInformationProvider>> points = StatisticsChartDataPoint
			.createSortedList(Arrays.asList(late, early, sameAsEarly, noImage));

		// Time 0 comes before any real acquisition date.
		assertEquals(noImage, points.get(0).getData());
		assertEquals(early, points.get(1).getData());
		// Equal times keep their input order: early was given before sameAsEarly.
		assertEquals(sameAsEarly, points.get(2).getData());
		assertEquals(late, points.get(3).getData());
		// 10:20:00 minus 09:20:00 is one hour, that is 3,600,000 ms.
		assertEquals(3600000L, points.get(3).getAcquisitionDateTime() - points.get(1).getAcquisitionDateTime());
	}

	/** The statistics graph of images without Acquisition Date (a CT of a medium made by dcmtk). */
	@Test
	void anImageWithoutAcquisitionDateStandsAtTimeZero() {
		IImageInformationProvider acquired = acquiredAt("20240105", "092000");
		IImageInformationProvider undated = acquiredAt(null, null);

		List<StatisticsChartDataPoint<IImageInformationProvider>> points = StatisticsChartDataPoint
			.createSortedList(Arrays.asList(acquired, undated));

		assertEquals(undated, points.get(0).getData());
		// Without Acquisition Date the point's time is exactly 0, not a time derived from other
		// tags.
		assertEquals(0L, points.get(0).getAcquisitionDateTime());
		assertEquals(acquired, points.get(1).getData());
	}
}
