package com.dordarex.jvision.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.data.shared.lut.ColorLookupTableSource;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Palette colour images (e.g. perfusion maps) shown through their red/green/blue palette, which the
 * window stretches over the stored values: below the window the first palette entry, above it the
 * last, in between the palette resampled.
 */
class SegmentedPaletteColorLUTTest {

	/**
	 * The palette lookup and the colour table need the viewer platform, so it is joined once
	 * before any test runs.
	 */
	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	/** 256 entries of 8 bits: red rises, green falls, blue is 0. */
	private static ColorLookupTableSource palette() {
		byte[] red = new byte[256], green = new byte[256], blue = new byte[256];
		for (int i = 0; i < 256; i++) {
			red[i] = (byte) i;
			green[i] = (byte) (255 - i);
		}
		Attributes ds = new Attributes();
		for (int tag : new int[] { Tag.RedPaletteColorLookupTableDescriptor, Tag.GreenPaletteColorLookupTableDescriptor,
				Tag.BluePaletteColorLookupTableDescriptor }) {
			// Each descriptor is the number of entries, the first stored value mapped and the bits
			// per entry: 256 entries from stored 0, 8 bits.
			ds.setInt(tag, VR.US, 256, 0, 8);
		}
		ds.setBytes(Tag.RedPaletteColorLookupTableData, VR.OW, red);
		ds.setBytes(Tag.GreenPaletteColorLookupTableData, VR.OW, green);
		ds.setBytes(Tag.BluePaletteColorLookupTableData, VR.OW, blue);
		return new ColorLookupTableSource(ds);
	}

	private static int[] table(int center, int width) {
		WindowDef window = new WindowDef(false, 7);
		window.setCenter(center);
		window.setWidth(width);
		// High bit 7 gives 256 stored values, one table entry each.
		return new SegmentedPaletteColorLUT(palette(), 8, window, -1, false).getRGB(false);
	}

	private static int red(int rgb) {
		// The table packs colours as 0xRRGGBB, so red is in bits 16 to 23.
		return (rgb >> 16) & 0xff;
	}

	private static int green(int rgb) {
		return (rgb >> 8) & 0xff;
	}

	@Test
	void windowInsideTheStoredRange() {
		int[] rgb = table(128, 100);
		assertEquals(256, rgb.length);
		// stored 0..77 below the window, 179.. above
		assertEquals(0, red(rgb[10]));
		assertEquals(255, green(rgb[10]));
		assertEquals(255, red(rgb[200]));
		assertEquals(0, green(rgb[200]));
		// Stored 128 is the window centre, half-way along the palette; the tolerance of 2 allows
		// for resampling.
		assertEquals(128, red(rgb[128]), 2);
	}

	@Test
	void windowStartingBelowZeroKeepsItsPlace() {
		// stored -100..100: stored 0 is the middle of the palette, the palette ends at 100
		int[] rgb = table(0, 200);
		assertEquals(127, red(rgb[0]), 2);
		assertEquals(254, red(rgb[100]), 2);
		// Stored 150 is past the upper window end, so it takes the last palette entry exactly.
		assertEquals(255, red(rgb[150]));
	}
}
