/*
 * Checks that creating instances in a fresh SeriesInfo numbers each one after the highest instance
 * number already in the series, starting from 1.
 */
package com.renvorio.pacs.data.lw.datainfo.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.Test;

class SeriesInfoTest {

	@Test
	void aNewInstanceIsNumberedAfterTheHighestInstanceOfItsSeries() {
		// a new series, as StudyInfo.createSeries makes it, has no InstanceAvailability value
		SeriesInfo series = new SeriesInfo(null, "1.2.3");
		// The first instance takes number 1, so the second must take 2.
		series.createInstance(ObjectInfo.class, null, null, true);
		ObjectInfo second = series.createInstance(ObjectInfo.class, null, null, true);

		assertEquals(2, second.getAttributes().getInt(Tag.InstanceNumber, 0));
	}
}
