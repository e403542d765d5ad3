/*
 * Checks that with the COL\1,2 format on a 100 x 100 area, box 1 lands at the top of the second
 * column: there are two 50-wide columns, and the second holds two boxes, each 50 high.
 */
package com.renvorio.pacs.listtext.print.dicompm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat.ImageDisplayFormat;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

class DicomDisplayFormatTest {

	@Test
	void aColumnFormatCountsImagesPerColumn() {
		DicomDisplayFormat f = new DicomDisplayFormat(null, 100, 100, 20, null,
				ImageDisplayFormat.get("COL\\1,2"));
		assertEquals(new Rectangle2D.Double(50, 0, 50, 50), f.getFilmBoxLayout().getImageBoxBounds(1, 100, 100));
	}
}
