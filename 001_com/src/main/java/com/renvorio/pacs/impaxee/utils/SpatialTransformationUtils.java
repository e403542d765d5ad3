package com.renvorio.pacs.impaxee.utils;

import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.type.YN;
import com.renvorio.pacs.math.Matrix2d;
import com.renvorio.pacs.tools.DoubleEquals;

public class SpatialTransformationUtils {
	
	private SpatialTransformationUtils() {
		// Do not instantiate this class
	}
	
	public static SpatialTransformationModule toSpatialTransformationModule(Matrix2d transform) {
		SpatialTransformationModule spm = new SpatialTransformationModule();

		int rot = 0;
		YN hflips = null;

		Matrix2d m = new Matrix2d(transform);
		// Rotates left by 90° until the identity is reached; after four steps (360) the matrix
		// holds no pure rotation.
		while (!isIdentityMatrix(m) && rot < 360) {
			rot += 90;
			m.mul(Matrix2d.trafoRotL, m);
		}
		if (rot == 360) {
			// Retry on the vertically flipped matrix to find a flip plus rotation.
			m.set(transform);
			m.mul(Matrix2d.trafoFlipV, m);
			rot = 0;
			while (!isIdentityMatrix(m) && rot < 360) {
				rot += 90;
				m.mul(Matrix2d.trafoRotL, m);
			}
			// If neither pass reaches identity, flip stays null and rotation is reported as 360.
			if (rot < 360) hflips = YN.Yes;
		} else {
			hflips = YN.No;
		}

		spm.setImageHorizontalFlip(hflips);
		spm.setImageRotation(rot);
		return spm;
	}

	private static boolean isIdentityMatrix(final Matrix2d matrix) {
		// Compares only the linear 2x2 part, with DoubleEquals tolerance.
		return DoubleEquals.equals(matrix.m00, 1) && DoubleEquals.equals(matrix.m01, 0) &&
		DoubleEquals.equals(matrix.m10, 0) && DoubleEquals.equals(matrix.m11, 1);
	}

	/**
	 * Creates the image "raw" image transformation from a spatial transformation.
	 *
	 * @param spm
	 * @return the resulting transformation matrix
	 */
	public static Matrix2d toImageTransform(final SpatialTransformationModule spm) {
		Matrix2d resultTransform = new Matrix2d();
		toImageTransform(spm, resultTransform);
		return resultTransform;
	}

	/**
	 * Creates the image "raw" image transformation from a spatial transformation and puts the result into the given
	 * transformation matrix. This method is the one which is finally called also from
	 * {@link #toImageTransform(SpatialTransformationModule)}.
	 *
	 * @param spm
	 * @param resultTransform
	 */
	public static void toImageTransform(final SpatialTransformationModule spm, final Matrix2d resultTransform) {
		// Rotations are applied as right turns in steps of 90; a value that is not a multiple of
		// 90 is rounded up to the next step, and a negative one adds none.
		int rotation = spm.getImageRotation();
		while (rotation > 0) {
			resultTransform.mul(Matrix2d.trafoRotR, resultTransform);
			rotation -= 90;
		}
		// The flip is applied after the rotation, undoing the order used when the module was
		// built.
		if (spm.getImageHorizontalFlip() == YN.Yes) {
			resultTransform.mul(Matrix2d.trafoFlipV, resultTransform);
		}
	}
}
