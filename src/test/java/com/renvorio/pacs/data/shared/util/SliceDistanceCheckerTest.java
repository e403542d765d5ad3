package com.renvorio.pacs.data.shared.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SliceDistanceCheckerTest {

	@Test
	void aSingleSlicePositionCountsAsAllEqual() {
		assertEquals(SliceDistanceChecker.SliceDistanceType.ALL_EQUAL,
				SliceDistanceChecker.getUniqueSliceDistances(new double[] { 12.5 }, new double[0], null));
	}
}
