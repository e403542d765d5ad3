package com.dordarex.jvision.image;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.overlay.LocalizerLineOverlay;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * This class supports drawing of localizer lines of 2D image acquisitions
 * over another 2D acquisition image. The image onto which the localizer 
 * line shall be constructed must have the same frame of reference UID as the
 * acquisition of the current instance.
 */
public class LocalizerPlane implements ILocalizerPlane {

	public static class IllegalLocalizerData extends Exception { }

    private static final ALogger log = ALogger.getLogger(LocalizerPlane.class);

	/** maximum allowed pixel positions of a line */
	private static final double LIMIT = 10000.0;
	
	/** minimum angle between the planes in order to get a valid localizer line
	 * - 30 [deg] -> used when checkAngle = true in getImageRepresentation */
	private static final double ANGLE_LIMIT = Math.toRadians(30.0);

	/** position */
	private Point3d origin;

	/** vector direction x */
	private Vector3d xv;

	/** vector direction y*/
	private Vector3d yv;

	/** plane normal */
	private Vector3d normal;

	/** scaling factor x */
	private double sf1;

	/** scaling factor y */
	private double sf2;

	/** frame of reference uid of this localizer 2D plane */
	private String frameOfReferenceUID;

	/**
	 * Constructs an instance.
	 * @param ii is used to get it vector directions and its origin
	 */
	public LocalizerPlane(IImageInformation ii) throws IllegalLocalizerData {
		try{
			double ps[] = ii.getPixelSpacing();
			// Spacing is in (row, column) order, so x scales with ps[1] and y with ps[0]. Example:
			// spacing {0.5, 0.25} gives sf1 = 4 and sf2 = 2 pixels per unit.
			sf1 = 1.0 / ps[1];
			sf2 = 1.0 / ps[0];
			origin = ii.getPointOrigin();
			xv = ii.getVectorU();
			yv = ii.getVectorV();
			
			if(xv == null || yv == null) {
				throw new IllegalLocalizerData();
			}
			
			normal = ii.getPlaneNormalUV();
			frameOfReferenceUID = ii.getFrameOfReferenceUID();
			// normalize the vectors
			xv.normalize();
			yv.normalize();
		} catch (Exception e) { // consume all kind of exceptions, especially invalid arguments exceptions
			throw new IllegalLocalizerData();
		}
	}

	
	/**
	 * Constructs a LocalizerLineOverlay (in image pixel coordinates) for the given ImageInformation 
	 * @param ii image information with information about the plane onto which the localizer line should be
	 * drawn
	 * @param checkAngle if true, the angle between the normal of the given image plane and the
	 * normal of this plane is checked; planes enclosing less than ANGLE_LIMIT yield no overlay.
	 * @return localizer line overlay for the given image information, or null if none can be constructed.
	 */
	public LocalizerLineOverlay getImageRepresentation(IImageInformation ii, boolean checkAngle) {
		if( frameOfReferenceUID == null || !frameOfReferenceUID.equals(ii.getFrameOfReferenceUID()) ) {
			return null;
		}
		Point3d o = ii.getPointOrigin();
		Vector3d x = ii.getScaledSizedVectorU();
		Vector3d y = ii.getScaledSizedVectorV();
		if(x == null || y == null || o == null) {
			return null;
		}		
		if(checkAngle) {
			Vector3d normalIncoming = ii.getPlaneNormalUV();
			double dot = normal.x*normalIncoming.x+normal.y*normalIncoming.y+normal.z*normalIncoming.z;
			
			// Clamps rounding overshoot so acos does not return NaN.
			if(dot > 1) {
				dot = 1;
			}
			
			double angle = Math.abs(Math.acos(dot));
			
			if(angle < ANGLE_LIMIT) {
				return null;
			}
		}

		boolean toCheck = false;

		// Intersects this plane with the two column edges of the other image; if either misses or
		// lands beyond LIMIT pixels, the two row edges are tried instead.
		double is1[] = intersectRay(o, y);
		Point3d o1 = new Point3d(o);
		o1.add(x);
		double is2[] = intersectRay(o1, y);

		if(is1 == null || Math.abs(is1[0] * sf1) > LIMIT || Math.abs(is1[1] * sf2) > LIMIT 
				|| is2 == null || Math.abs(is2[0] * sf1) > LIMIT || Math.abs(is2[1] * sf2) > LIMIT) {
			is1 = intersectRay(o, x);
			o1.set(o);
			o1.add(y);
			is2 = intersectRay(o1, x);
			toCheck = true;
			// skew lines
			if(is1 == null || is2 == null) {
				return null;
			}
		}

		if(toCheck && (Math.abs(is1[0] * sf1) > LIMIT || Math.abs(is1[1] * sf2) > LIMIT
				  || Math.abs(is2[0] * sf1) > LIMIT || Math.abs(is2[1] * sf2) > LIMIT) ) {
			return null;
		}
		
		LocalizerLineOverlay llo = new LocalizerLineOverlay(is1[0] * sf1, is1[1] * sf2,
				is2[0] * sf1, is2[1] * sf2, ii.getInstanceNumber(), ii.getFrameNumber());

		return llo;
	}

	/**
	 * 3x3 determinant expanded along the first row, used for Cramer's rule.
	 */
	private double determinant(double m00, double m01, double m02,
      double m10, double m11, double m12,
      double m20, double m21, double m22)  {
		return m00*(m11*m22-m12*m21)+m01*(m12*m20-m10*m22)+m02*(m10*m21-m11*m20);
	}

	/**
	 * Solves origin + a*xv + b*yv = o + t*c for (a, b) by Cramer's rule; returns null when the ray
	 * is parallel to the plane (determinant zero).
	 */
	private double[] intersectRay(Point3d o, Vector3d c) {
		
		double p[] = new double[3];
		
		p[0] = o.x - origin.x;
		p[1] = o.y - origin.y;
		p[2] = o.z - origin.z;		
		
		try {
			double d = determinant(xv.x, yv.x, c.x, xv.y, yv.y, c.y, xv.z, yv.z, c.z);
			double dx = determinant(p[0], yv.x, c.x, p[1], yv.y, c.y, p[2], yv.z, c.z);
			double dy = determinant(xv.x, p[0], c.x, xv.y, p[1], c.y, xv.z, p[2], c.z);

			if (d ==0)
			  return null;

			return new double[] {dx/d, dy/d};          
			
		} catch(Exception e) {
			log.error("LocalizerPlane", e);
			return null;
		}
	}
}
