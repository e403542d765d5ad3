/*
 * Checks that each of the four standard temporal range type strings is found by get and maps back
 * to the same DICOM string.
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TemporalRangeTypeTest {

	@Test
	void theStandardSegmentBeginAndEndValuesAreFound() {
		assertEquals("SEGMENT", TemporalRangeType.get("SEGMENT").dicom());
		assertEquals("MULTISEGMENT", TemporalRangeType.get("MULTISEGMENT").dicom());
		assertEquals("BEGIN", TemporalRangeType.get("BEGIN").dicom());
		assertEquals("END", TemporalRangeType.get("END").dicom());
	}
}
