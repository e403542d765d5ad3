/*
 * Checks how SliceDistanceChecker classifies the spacing of slice positions: a single position,
 * and a descending run with one gap.
 */
package com.renvorio.pacs.data.shared.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SliceDistanceCheckerTest {

	@Test
	void aSingleSlicePositionCountsAsAllEqual() {
		// With one position there is no distance to compare, and the result is still ALL_EQUAL;
		// the second array has one slot fewer than the positions.
		assertEquals(SliceDistanceChecker.SliceDistanceType.ALL_EQUAL,
				SliceDistanceChecker.getUniqueSliceDistances(new double[] { 12.5 }, new double[0], null));
	}

	@Test
	void descendingPositionsWithOneMissingSliceAreMultiplesOfTheSmallest() {
		// The distances 5, 5 and 10 do not all match, but 10 is 2 x 5, so every distance is a
		// multiple of the smallest.
		assertEquals(SliceDistanceChecker.SliceDistanceType.ALL_MULTIPLE_OF_SMALLEST,
				SliceDistanceChecker.getUniqueSliceDistances(new double[] { 10, 5, 0, -10 }, new double[3], null));
	}
}
