/*
 * Derives 3D image geometry from the image position, orientation, pixel spacing, rows and columns
 * that the subclass supplies. The origin, plane normal, full-size edge vectors and center point
 * are computed once and kept in volatile fields using double-checked locking on this. A null
 * result from missing input is not stored, so it is tried again on the next call. The center is
 * the origin plus half of each full-size edge vector. Unit and per-pixel vectors are built anew on
 * each call.
 */
package com.dordarex.base.data;

import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

/**
 * Provides convenient accessors for position and orientation information of an image.
 */
public abstract class AbstractImageInformation implements IImageInformation {

	private volatile Point3d pointOrigin;
    private volatile Point3d pointCenter;
    private volatile Vector3d sizedVectorU;
    private volatile Vector3d sizedVectorV;
    private volatile Vector3d normalVector;

    public Point3d getPointOrigin() {
    	// The volatile field is read once into a local; the second read inside the lock keeps two
    	// threads from both building the point.
    	Point3d result = pointOrigin;
    	if (result == null) {
    		synchronized (this) {
    			result = pointOrigin;
    			if (result == null) {
    				double[] ip = getImagePosition();
    				if (ip == null || ip.length < 3) {
    					// Returning here leaves the field null, so a later call retries once
    					// position data is available.
    					return null;
    				}
    				result = pointOrigin = new Point3d(ip[0], ip[1], ip[2]);
    			}
    		}
    	}
    	return result;
    }

    public Vector3d getVectorU() {
        // The first three orientation values form U and the next three form V.
        double[] io = getImageOrientation();
        if (io == null || io.length < 3) {
			return null;
		}
        return new Vector3d(io[0], io[1], io[2]);
    }

    public Vector3d getVectorV() {
        double[] io = getImageOrientation();
        if (io == null || io.length < 6) {
			return null;
		}
        return new Vector3d(io[3], io[4], io[5]);
    }

    public Vector3d getScaledVectorU() {
        double[] v = getPixelSpacing();
        if (v == null || v.length < 2) {
            return null;
        }
        double[] iO = getImageOrientation();
        if (iO == null || iO.length < 3) {
            return null;
        }
        // U is scaled by spacing[1] and V by spacing[0]. For spacing {0.5, 0.8}, a pixel step
        // along U is 0.8 and along V is 0.5.
        Vector3d scaledVectorU = new Vector3d(iO[0], iO[1], iO[2]);
        // A spacing array shorter than two values gives null above, so v[1] is present here.
        scaledVectorU.scale(v[1]);
        return scaledVectorU;
    }

    public Vector3d getScaledVectorV() {
        double[] v = getPixelSpacing();
        if (v == null) {
            return null;
        }
        double[] iO = getImageOrientation();
        if (iO == null || iO.length < 6) {
            return null;
        }
        Vector3d scaledVectorV = new Vector3d(iO[3], iO[4], iO[5]);
        scaledVectorV.scale(v[0]);
        return scaledVectorV;
    }

    public Vector3d getPlaneNormalUV() {
    	Vector3d result = normalVector;
    	if (result == null) {
    		synchronized (this) {
    			result = normalVector;
    			if (result == null) {
    		        double[] io = getImageOrientation();
    		        if (io == null || io.length < 6) {
    		            return null;
    		        }
    		        result = new Vector3d();
    		        // Cross product U x V. For U=(1,0,0) and V=(0,1,0) this gives (0,0,1).
    		        result.x = ((io[1] * io[5]) - (io[2] * io[4]));
    		        result.y = ((io[3] * io[2]) - (io[5] * io[0]));
    		        result.z = ((io[0] * io[4]) - (io[1] * io[3]));
    		        result.normalize();
    		        normalVector = result;
    			}
    		}
    	}
        return result;
    }

    public Vector3d getScaledSizedVectorU() {
    	Vector3d result = sizedVectorU;
    	if (result == null) {
    		synchronized (this) {
    			result = sizedVectorU;
    			if (result == null) {
			        Vector3d v = getScaledVectorU();
			        if (v == null) {
						return null;
					}
			        // Per-pixel U times the column count spans the whole row. With spacing 0.8
			        // along a unit U and 512 columns, the length is 409.6.
			        v.scale(getColumns());
			        result = sizedVectorU = v;
    			}
    		}
    	}
        return result;
    }

    public Vector3d getScaledSizedVectorV() {
    	Vector3d result = sizedVectorV;
    	if (result == null) {
    		synchronized (this) {
    			result = sizedVectorV;
    			if (result == null) {
			        Vector3d v = getScaledVectorV();
			        if (v == null) {
						return null;
					}
			        // V is multiplied by the row count, so it spans the image height.
			        v.scale(getRows());
			        result = sizedVectorV = v;
    			}
    		}
    	}
        return result;
    }

    public Vector2d getVectorPixelSpacing() {
        double[] v = getPixelSpacing();
        if (v == null || v.length < 2) {
			return null;
		}
        // The spacing values are swapped so that x holds U's step and y holds V's step, matching
        // the scaled vectors.
        return new Vector2d(v[1], v[0]);
    }

    public Vector3d getVectorOrigin() {
        Point3d pO = getPointOrigin();
        if (pO == null) {
			return null;
		}
        return new Vector3d(pO);
    }

    public Point3d getPointCenter() {
    	Point3d result = pointCenter;
    	if (result == null) {
    		synchronized (this) {
	    		result = pointCenter;
	    		if (result == null) {
	    			// A null from computePointCenter is stored as null, so the center is
	    			// recomputed on later calls.
	    			result = pointCenter = computePointCenter();
	    		}
    		}
    	}
    	return result;
    }

    private Point3d computePointCenter() {
        Point3d pO = getPointOrigin();
        Vector3d vU = getScaledSizedVectorU();
        Vector3d vV = getScaledSizedVectorV();
        if (pO == null || vU == null || vV == null) {
			return null;
		}
        // Copies are halved so that the cached full-size vectors stay unchanged.
        vU = new Vector3d(vU);
        vU.scale(0.5D);
        vV = new Vector3d(vV);
        vV.scale(0.5D);
        Point3d p = new Point3d(pO);
        // For origin (0,0,0), full U (409.6,0,0) and full V (0,256,0), the center is
        // (204.8,128,0).
        p.add(vU);
        p.add(vV);
        return p;
    }

    public Vector3d getVectorCenter() {
        Point3d p = getPointCenter();
        if (p == null) {
			return null;
		}
        return new Vector3d(p);
    }

}
