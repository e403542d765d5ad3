package com.dordarex.jvision.overlay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.ImageInformation2;
import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.image.ILocalizerPlane;
import com.dordarex.jvision.info.ImageState;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Localizer lines: where the plane of an image cuts a localizer image of the same frame of
 * reference, in the localizer's pixels.
 */
class LocalizerLineTest {

	/**
	 * Every image shares this frame of reference unless a test passes another, and a line is only
	 * made within one frame.
	 */
	private static final String FOR = "1.2.826.0.1.3680043.2.1125.9.1";

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	/** 200 x 200 pixels from the origin, rows along u and columns along v. */
	private static IImageInformation image(String frameOfReference, int instance, double spacing, double[] u, double[] v, double... origin) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.9.2." + instance);
		ds.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.2");
		ds.setString(Tag.Modality, VR.CS, "CT");
		ds.setString(Tag.FrameOfReferenceUID, VR.UI, frameOfReference);
		ds.setInt(Tag.InstanceNumber, VR.IS, instance);
		// Rows and columns cover 200 mm, so spacing 1 gives 200 pixels and 0.5 gives 400; the cast
		// truncates any fraction.
		ds.setInt(Tag.Rows, VR.US, (int) (200 / spacing));
		ds.setInt(Tag.Columns, VR.US, (int) (200 / spacing));
		ds.setDouble(Tag.PixelSpacing, VR.DS, spacing, spacing);
		ds.setDouble(Tag.ImageOrientationPatient, VR.DS, u[0], u[1], u[2], v[0], v[1], v[2]);
		ds.setDouble(Tag.ImagePositionPatient, VR.DS, origin);
		return new ImageInformation2(ds, false);
	}

	private static final double[] X = { 1, 0, 0 }, Y = { 0, 1, 0 }, MINUS_Z = { 0, 0, -1 };

	/** Sagittal localizer through x = 0, from head (z = 100) to feet. */
	private static IImageInformation sagittal(double spacing) {
		// Rows run along y and columns down along -z from (0, -100, 100), so localizer row r lies
		// at z = 100 - r * spacing.
		return image(FOR, 1, spacing, Y, MINUS_Z, 0, -100, 100);
	}

	private static IImageInformation axial(String frameOfReference, double z) {
		// An axial slice at height z, covering x and y from -100 to 100.
		return image(frameOfReference, 7, 1, X, Y, -100, -100, z);
	}

	/** The line in the localizer's pixels, as the view paints it at zoom 1. */
	private static int[] pixels(LocalizerLineOverlay line) {
		// The screen coordinates are only filled by updateCoordinates, so it must run first.
		line.updateCoordinates(new ImageState());
		return line.getScreenCoordinates();
	}

	@Test
	void axialSliceIsARowOfTheSagittalLocalizer() {
		ILocalizerPlane localizer = sagittal(1).getLocalizerPlane();
		// The axial slice at z = 50 cuts the localizer at row (100 - 50) / 1 = 50.
		LocalizerLineOverlay line = localizer.getImageRepresentation(axial(FOR, 50), true);
		// 50 mm below the top edge, across the whole width
		assertArrayEquals(new int[] { 0, 50, 200, 50 }, pixels(line));
		// The annotation is the cut image's instance number, as text.
		assertEquals("7", line.getAnnotation());
		// A point 3 pixels off the line still counts, one 10 pixels off does not.
		assertTrue(line.isOnLocalizerLine(100, 53));
		assertFalse(line.isOnLocalizerLine(100, 60));

		// the localizer's pixel spacing turns millimetres into pixels
		LocalizerLineOverlay fine = sagittal(0.5).getLocalizerPlane().getImageRepresentation(axial(FOR, 50), true);
		// At 0.5 mm per pixel the same cut lands on row 50 / 0.5 = 100 and spans 400 pixels.
		assertArrayEquals(new int[] { 0, 100, 400, 100 }, pixels(fine));
	}

	@Test
	void noLineForOtherFramesOfReferenceOrParallelPlanes() {
		ILocalizerPlane localizer = sagittal(1).getLocalizerPlane();
		// A different frame of reference UID gives no line at all.
		assertNull(localizer.getImageRepresentation(axial("1.2.826.0.1.3680043.2.1125.9.3", 50), true));
		IImageInformation parallel = image(FOR, 8, 1, Y, MINUS_Z, 20, -100, 100);
		// A sagittal plane at x = 20 runs parallel to the localizer at x = 0 and never cuts it.
		assertNull(localizer.getImageRepresentation(parallel, true));
		// a plane 20 degrees off the localizer is still too flat when the angle is checked
		double c = Math.cos(Math.toRadians(20)), s = Math.sin(Math.toRadians(20));
		// Rows tilted 20 degrees from y toward x, so this plane's normal is 20 degrees off the
		// localizer's.
		IImageInformation oblique = image(FOR, 9, 1, new double[] { s, c, 0 }, MINUS_Z, 0, -100, 100);
		assertNull(localizer.getImageRepresentation(oblique, true));
	}
}
