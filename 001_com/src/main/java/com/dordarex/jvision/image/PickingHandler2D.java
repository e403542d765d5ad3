/*
 * Singleton that passes a screen point through ist.screenToImage and maps the result onto the
 * image plane given by origin and orientation.
 */
package com.dordarex.jvision.image;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.info.IImageState;

import javax.vecmath.Point3d;

public class PickingHandler2D implements IPickingHandler {
	
	private static PickingHandler2D instance = new PickingHandler2D();

	private PickingHandler2D()
	{
	}
	
	public static PickingHandler2D getInstance() {
		return instance;
	}

	public PickingResult getPickByImageCoordinates(double[] imageCoor,
			IImageState ist, IImageInformation imageInfo) {

		Point3d origin = imageInfo.getPointOrigin();
		double[] orientation = imageInfo.getImageOrientation();
		// Without a frame of reference, origin or orientation, returns the raw image point with z
		// = 0 and an empty UID.
		if (imageInfo.getFrameOfReferenceUID() == null || origin == null
				|| orientation == null) {
			Point3d point = new Point3d(imageCoor[0], imageCoor[1], 0.0d);
			return new PickingResult(point, point, point, "");
		}
		
		// Scales the caller's array in place by pixel size.
		imageCoor[0] *= ist.getDataPixelSizeX();
		imageCoor[1] *= ist.getDataPixelSizeY();

		// The point is the origin plus x along orientation[0..2] plus y along orientation[3..5].
		// For example, origin (100, 50, 0), orientation [1,0,0,0,1,0], pixel size 0.5 and image
		// point (10, 4) give (105, 52, 0).
		Point3d point = new Point3d(origin.x
				+ imageCoor[0] * orientation[0] + imageCoor[1]
				* orientation[3], origin.y
				+ imageCoor[0] * orientation[1] + imageCoor[1]
				* orientation[4], origin.z + imageCoor[0]
				* orientation[2] + imageCoor[1] * orientation[5]);
		
		return new PickingResult(point, point, point, imageInfo
				.getFrameOfReferenceUID());
		
	}

	public PickingResult pick(double x, double y, IImageState ist,
			IImageInformation imageInfo) {
		double[] s = { x, y };
		double[] d = { 0.0d, 0.0d };
		ist.screenToImage(s, d, null);
		return getPickByImageCoordinates(d, ist, imageInfo);
	}
 }
