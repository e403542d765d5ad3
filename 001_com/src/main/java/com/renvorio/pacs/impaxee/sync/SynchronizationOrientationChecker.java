package com.renvorio.pacs.impaxee.sync;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransformer;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IImagePlaneInformation;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Static helpers comparing frames of reference and plane orientations of two images.
 */
class SynchronizationOrientationChecker {

	private static final ALogger LOGGER = ALogger.getLogger(SynchronizationOrientationChecker.class);

	private SynchronizationOrientationChecker() {
	}

	/**
	 * Check whether the two sets have a different frame of reference. If one of the items has no frame of reference UID, <code>false</code> is returned.
	 * @param image1 The image information of the reference set.
	 * @param image2 The image information of the second data set to synchronize.
	 *
	 * @return Boolean if the two images are of different frames of reference.
	 */
	static boolean hasDifferentFrameOfReference(IImagePlaneInformation image1, IImagePlaneInformation image2) {
		final String frameOfReferenceUID1 = image1.getFrameOfReferenceUID(); 
		final String frameOfReferenceUID2 = image2.getFrameOfReferenceUID(); 
		// A missing UID on either side never counts as different.
		return frameOfReferenceUID1 != null && frameOfReferenceUID2 != null && !frameOfReferenceUID1.equals(frameOfReferenceUID2);
	}

	/**
	 * Compare the two images if they have the same orientation.
	 * @param image1 The image information of the reference set.
	 * @param image2 The image information of the second data set to synchronize.
	 *
	 * @return Boolean if the two images have the same orientation.
	 */
	static boolean hasSameOrientation(IImagePlaneInformation image1, IImagePlaneInformation image2) {
		return hasSameOrientation(image1, image2, null);
	}

	/**
	 * Compare the two images if they have the same orientation.
	 * @param image1 The image information of the reference set.
	 * @param image2 The image information of the second data set to synchronize.
	 * @param transformer The world to world transformer
	 *
	 * @return Boolean if the two images have the same orientation.
	 */
	static boolean hasSameOrientation(IImagePlaneInformation image1, IImagePlaneInformation image2, IWorldToWorldTransformer transformer) {
		try {
			Vector3d normalVector2 = image2.getPlaneNormalUV();
			// The normal is a direction, so both its end point and the origin are converted, and
			// the converted difference becomes the new direction.
			if(transformer != null) {
				String frameOfReferenceUID1 = image1.getFrameOfReferenceUID();
				String frameOfReferenceUID2 = image2.getFrameOfReferenceUID();
				if(!CompareUtils.equals(frameOfReferenceUID1, frameOfReferenceUID2)) {
					Point3d endPoint = new Point3d(normalVector2);
					Point3d origin = new Point3d();
					if(!transformer.convertPoint(endPoint, frameOfReferenceUID2, frameOfReferenceUID1)
							|| !transformer.convertPoint(origin, frameOfReferenceUID2, frameOfReferenceUID1)) {
						return false; // not able to convert data
					} else {
						normalVector2 = new Vector3d();
						normalVector2.sub(endPoint, origin);
					}
				}
			}
			if(equalsOrientation(image1.getPlaneNormalUV(), normalVector2)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			LOGGER.error("Check for same orientation failed", ex);
			return false;
		}
	}

	/**
	 * Stored as a cosine threshold computed once at class load from the configured angle in
	 * degrees, so later config changes are not picked up. Example: 10 degrees gives about 0.985.
	 */
	private static final double orientationAngle = Math.cos(Math.PI / 180 * Config.impaxee.jvision.SYNCHRONIZE.OrientationAngle.get());

	static boolean equalsOrientation(Vector3d plane1, Vector3d plane2) {
		if (plane1 == null || plane2 == null) {
			LOGGER.debug("Orientation missing");
			return false;
		}
		if (plane1.equals(plane2)) {
			return true;
		}
		// The dot product equals the cosine of the angle only for unit normals; a negative dot,
		// meaning opposite normals, is rejected.
		if(plane1.dot(plane2) < orientationAngle) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("Orientation difference exceeded: " + Math.acos(plane1.dot(plane2)) / (Math.PI / 180));
			}
			return false;
		} else {
			return true;
		}
	}
}
