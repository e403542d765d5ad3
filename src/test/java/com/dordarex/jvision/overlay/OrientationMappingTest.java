package com.dordarex.jvision.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.base.data.IImageInformation.ImageClass;
import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.math.Matrix2d;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Orientation labels at the top and left edge of an image, from its row and column direction
 * cosines and the display's rotation or flip.
 */
class OrientationMappingTest {

	/**
	 * Six direction cosines: the row direction, then the column direction.
	 */
	private static final double[] AXIAL = { 1, 0, 0, 0, 1, 0 };
	/**
	 * Rows run along y, columns toward the feet (-z).
	 */
	private static final double[] SAGITTAL = { 0, 1, 0, 0, 0, -1 };
	private static final double[] CORONAL = { 1, 0, 0, 0, 0, -1 };

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	/** top and left label */
	private static String labels(ImageClass imageClass, double[] cosines, Matrix2d transform) {
		OrientationMapping2D mapping = new OrientationMapping2D(imageClass);
		mapping.setCosines(cosines);
		mapping.setMapping(transform);
		// Each call gives one letter, or a space when there is none; the result is the top label
		// then the left one.
		return mapping.getMajorTopDirection(false) + mapping.getMajorLeftDirection(false);
	}

	@Test
	void standardPlanes() {
		// the patient's right is shown on the left; anterior / head on top
		assertEquals("AR", labels(ImageClass.CT, AXIAL, Matrix2d.identity));
		assertEquals("HA", labels(ImageClass.MR, SAGITTAL, Matrix2d.identity));
		assertEquals("HR", labels(ImageClass.MR, CORONAL, Matrix2d.identity));
		// the strongest component wins on an oblique plane
		double c = Math.cos(Math.toRadians(30)), s = Math.sin(Math.toRadians(30));
		// Rows turned 30 degrees in the x-y plane: x still outweighs y (0.87 against 0.5), so the
		// labels stay those of the axial plane.
		assertEquals("AR", labels(ImageClass.MR, new double[] { c, s, 0, -s, c, 0 }, Matrix2d.identity));
	}

	@Test
	void labelsFollowTheDisplayTransformation() {
		// Flips mirror a label to its opposite; rotations by 90 degrees swap top and left.
		assertEquals("AL", labels(ImageClass.CT, AXIAL, Matrix2d.trafoFlipV));
		assertEquals("PR", labels(ImageClass.CT, AXIAL, Matrix2d.trafoFlipH));
		assertEquals("RP", labels(ImageClass.CT, AXIAL, Matrix2d.trafoRotR));
		assertEquals("LA", labels(ImageClass.CT, AXIAL, Matrix2d.trafoRotL));
	}

	@Test
	void noLabelsWithoutValidCosines() {
		// NM gets no labels even with valid cosines.
		assertEquals("  ", labels(ImageClass.NM, AXIAL, Matrix2d.identity));
		// A component of 1.5 is not a unit vector, so the cosines are rejected.
		assertEquals("  ", labels(ImageClass.CT, new double[] { 1.5, 0, 0, 0, 1, 0 }, Matrix2d.identity));
		// A zero row vector has no direction.
		assertEquals("  ", labels(ImageClass.CT, new double[] { 0, 0, 0, 0, 1, 0 }, Matrix2d.identity));
	}
}
