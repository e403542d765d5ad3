/*
 * Checks the grey table that WindowTransferFunction builds from an image header. The table has one
 * entry per stored value: black below the window, white above it and rising in between, reversed
 * for MONOCHROME1. The ct helper writes a CT header whose window 40/400 and intercept -1024 put
 * the window at stored values 864..1264. One test shows that setting a new window rebuilds the
 * table. Another shows that a clone of an inverted GeneralWindowTransferFunction yields the same
 * table as its source once both get the same window.
 */
package com.dordarex.jvision.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.base.data.ImageInformation2;
import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.tf.function.RgbFunction;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The grey table the renderer paints stored values with: the window from the image header (in
 * logical units through the rescale), applied to every stored value, for MONOCHROME2 and
 * MONOCHROME1.
 */
class WindowTransferFunctionTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	/**
	 * Both photometric values give 12 bits stored in 16, unsigned, so the table has 4096 entries
	 * indexed by stored value.
	 */
	private static ImageInformation2 ct(String photometric) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.2");
		ds.setString(Tag.SOPInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.11." + photometric.length());
		ds.setString(Tag.Modality, VR.CS, "CT");
		ds.setInt(Tag.Rows, VR.US, 64);
		ds.setInt(Tag.Columns, VR.US, 64);
		ds.setInt(Tag.BitsAllocated, VR.US, 16);
		ds.setInt(Tag.BitsStored, VR.US, 12);
		ds.setInt(Tag.HighBit, VR.US, 11);
		ds.setInt(Tag.PixelRepresentation, VR.US, 0);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, photometric);
		ds.setDouble(Tag.RescaleIntercept, VR.DS, -1024);
		ds.setDouble(Tag.RescaleSlope, VR.DS, 1);
		ds.setDouble(Tag.WindowCenter, VR.DS, 40);
		ds.setDouble(Tag.WindowWidth, VR.DS, 400);
		return new ImageInformation2(ds, false);
	}

	private static int grey(int[] table, int storedValue) {
		// Only the lowest byte of the packed entry is read as the grey level.
		return table[storedValue] & 0xff;
	}

	@Test
	void windowFromTheHeaderMapsStoredValuesToGrey() {
		ImageInformation2 ii = ct("MONOCHROME2");
		// The header supplies both of the first two arguments as well as the inversion and the
		// sign.
		WindowTransferFunction tf = new WindowTransferFunction(ii, ii, ii.isInverse(), ii.isSigned(), null);
		assertEquals(4096, tf.getGrays());
		assertEquals(40, tf.getWindowDef().getCenter(), 1e-9);
		int[] table = tf.getRGB(false);
		// 40 HU +- 200 is stored 864 .. 1264: below black, above white, linear between
		assertEquals(0, grey(table, 0));
		assertEquals(0, grey(table, 863));
		assertEquals(255, grey(table, 1265));
		assertEquals(255, grey(table, 4095));
		// Stored 1064 is the window center, half way from black to white, so its grey is about
		// 128.
		assertEquals(128, grey(table, 1064), 1);
		// Each step through the window must keep the grey the same or raise it.
		for (int v = 864; v < 1264; v++) {
			assertTrue(grey(table, v) <= grey(table, v + 1), "rising at " + v);
		}

		// a new window changes the table
		WindowDef narrow = new WindowDef(tf.getWindowDef());
		narrow.setCenter(0);
		narrow.setWidth(100);
		tf.setWindow(narrow);
		table = tf.getRGB(false);
		// Center 0 and width 100 cover stored 1024 ± 50, so 973 lies below the window and 1075
		// above it.
		assertEquals(0, grey(table, 973));
		assertEquals(255, grey(table, 1075));
	}

	@Test
	void monochrome1IsShownInverted() {
		ImageInformation2 ii = ct("MONOCHROME1");
		WindowTransferFunction tf = new WindowTransferFunction(ii, ii, ii.isInverse(), ii.isSigned(), null);
		int[] table = tf.getRGB(false);
		// Stored 0 is white and 4095 is black, the reverse of MONOCHROME2.
		assertEquals(255, grey(table, 0));
		assertEquals(0, grey(table, 4095));
	}

	@Test
	void cloneOfAnInvertedColorFunctionStaysInverted() {
		ImageInformation2 ii = ct("MONOCHROME2");
		RgbFunction function = new RgbFunction(1064, 400, "", "");
		function.setInverted(true);
		GeneralWindowTransferFunction tf = new GeneralWindowTransferFunction(function, ii, ii.getHighBit(), ii.isSigned());
		WindowTransferFunction clone = tf.getClone();

		// the same new window on the original and on its copy gives the same table
		WindowDef narrow = new WindowDef(tf.getWindowDef());
		narrow.setCenter(0);
		narrow.setWidth(100);
		// Each function gets its own copy of the window, so the two share no window object.
		tf.setWindow(new WindowDef(narrow));
		clone.setWindow(new WindowDef(narrow));
		// Equal tables show that the clone kept the inverted flag of the function it was copied
		// from.
		assertArrayEquals(tf.getRGB(false), clone.getRGB(false));
	}
}
