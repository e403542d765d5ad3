package com.renvorio.pacs.listtext.dicomobject.presentation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.listtext.dicomobject.module.ps.OverlayPlane;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.BitmapOverlayHolder;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.IOverlayData;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;

import java.awt.Graphics;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.Test;

/**
 * Overlay frames drawn on single image frames are merged into one multi-frame overlay plane, as the
 * presentation state store does for a new overlay group.
 */
class OverlayContainerTest {

	/** A 3x3 bitmap with only the pixel (x, y) set. */
	private static IOverlayData pixel(final int x, final int y) {
		// Only the byte renderer matters here: it sets one byte per pixel at row (oY + y), column
		// (oX + x).
		return new IOverlayData() {
			public int getWidth() { return 3; }
			public int getHeight() { return 3; }
			public void renderTo(int oX, int oY, Graphics g) { }
			public void renderTo(int oX, int oY, Object db, int bufWidth, int fill) {
				((byte[]) db)[(oY + y) * bufWidth + oX + x] = (byte) fill;
			}
			public BitmapOverlayHolder toPackedBits() { return null; }
		};
	}

	@Test
	void framesAreMergedIntoOnePlaneWithEmptyFramesBetween() {
		OverlayContainer container = new OverlayContainer();
		OverlayFrame f1 = new OverlayFrame(null, 1);
		f1.setOverlayData(4, 5, 3, 3, pixel(0, 0));
		OverlayFrame f3 = new OverlayFrame(null, 3);
		f3.setOverlayData(4, 5, 3, 3, pixel(2, 2));
		// Frame 3 is added before frame 1, so the merge has to order the frames itself.
		container.setOverlayFrame(f3, 3);
		container.setOverlayFrame(f1, 1);

		OverlayPlane plane = container.toOverlayPlane();
		// Frames 1 to 3 give three frames, and the middle one stays empty.
		assertEquals(3, plane.getNumberOfFramesInOverlay());
		assertEquals(Integer.valueOf(2), plane.getImageFrameOrigin());
		// Overlay Origin is 1-based row then column, so the 4, 5 given above comes out as 6, 5.
		assertArrayEquals(new int[] { 6, 5 }, plane.getOverlayOrigin());

		Attributes ds = plane.writeToGroup(0x00020000);
		// The offset 0x00020000 puts the plane into group 6002.
		assertEquals("G", ds.getString(Tag.OverlayType + 0x00020000));
		// 27 bits: bit 0 (frame 1, first pixel) and bit 18 + 8 = 26 (frame 3, last pixel)
		assertArrayEquals(new byte[] { 1, 0, 0, 4 }, ds.getSafeBytes(Tag.OverlayData + 0x00020000));
	}

	@Test
	void emptyContainerGivesNoPlane() {
		// With no frame set there is nothing to merge, so no plane is made.
		assertNull(new OverlayContainer().toOverlayPlane());
	}
}
