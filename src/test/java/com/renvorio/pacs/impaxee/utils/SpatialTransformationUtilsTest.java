/*
 * Builds spatial transformation modules from a rotation and a horizontal flip, turns them into a
 * 2x2 matrix with toImageTransform, and reads them back with toSpatialTransformationModule. One
 * test round-trips all eight right-angle and flip cases. Another checks the direction of the
 * matrix on concrete vectors, and the third passes a 30 degree rotation, which cannot be expressed
 * as a flip.
 */
package com.renvorio.pacs.impaxee.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.type.YN;
import com.renvorio.pacs.math.Matrix2d;

import org.junit.jupiter.api.Test;

/**
 * A presentation state's rotation and flip are applied to the image as a 2x2 transform and
 * captured back from it when the state is saved.
 */
class SpatialTransformationUtilsTest {

	/**
	 * Rotation is in degrees.
	 */
	private static SpatialTransformationModule module(int rotation, YN flip) {
		SpatialTransformationModule spm = new SpatialTransformationModule();
		spm.setImageRotation(rotation);
		spm.setImageHorizontalFlip(flip);
		return spm;
	}

	@Test
	void appliedRotationAndFlipAreCapturedBackUnchanged() {
		for (YN flip : new YN[] { YN.No, YN.Yes }) {
			// Two flips times 0, 90, 180 and 270 degrees give eight cases.
			for (int rotation = 0; rotation < 360; rotation += 90) {
				Matrix2d transform = SpatialTransformationUtils.toImageTransform(module(rotation, flip));
				SpatialTransformationModule captured = SpatialTransformationUtils.toSpatialTransformationModule(transform);
				assertEquals(Integer.valueOf(rotation), captured.getImageRotation(), "rotation " + rotation + " flip " + flip);
				assertEquals(flip, captured.getImageHorizontalFlip(), "rotation " + rotation + " flip " + flip);
			}
		}
	}

	@Test
	void rotationTurnsClockwiseOnScreenAndFlipMirrorsLeftRight() {
		double[] xAxis = { 1, 0 };
		// transform overwrites the array in place, so xAxis holds the result.
		SpatialTransformationUtils.toImageTransform(module(90, YN.No)).transform(xAxis);
		// screen y points down: clockwise turns "right" into "down"
		assertArrayEquals(new double[] { 0, 1 }, xAxis, 1e-9);

		double[] point = { 1, 2 };
		// With no rotation, the flip negates x and keeps y, so (1, 2) becomes (-1, 2).
		SpatialTransformationUtils.toImageTransform(module(0, YN.Yes)).transform(point);
		assertArrayEquals(new double[] { -1, 2 }, point, 1e-9);
	}

	@Test
	void transformThatIsNoRightAngleRotationGivesNoFlip() {
		double c = Math.cos(Math.toRadians(30));
		double s = Math.sin(Math.toRadians(30));
		// (c, -s, s, c) is a 30 degree rotation with c ≈ 0.866 and s = 0.5. Since it is not a
		// multiple of 90, the captured flip is null rather than Yes or No.
		SpatialTransformationModule captured = SpatialTransformationUtils
			.toSpatialTransformationModule(new Matrix2d(c, -s, s, c));
		assertEquals(null, captured.getImageHorizontalFlip());
	}
}
