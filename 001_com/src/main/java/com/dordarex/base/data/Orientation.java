/*
 * Classifies an image as axial, sagittal or coronal from its plane normal, falling back to
 * mammography evaluation and laterality, and builds 2D and 3D transforms that snap the image's
 * direction vectors onto the nearest patient axes. Constants serve either as orientation codes
 * with an integer index or as laterality markers with a string value. projectToNearestAxis
 * modifies the vectors passed to it in place, and both transform builders rely on that.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.data.shared.dicom.Laterality;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.impl.MammoCREvaluation;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.renvorio.pacs.math.Matrix2d;
import com.renvorio.pacs.tools.DoubleEquals;

import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3d;

/**
 * Enum for >2 dimensional image orientation & laterality
 */
public enum Orientation {
    AXIAL(0),
    SAGITTAL(1),
    CORONAL(2),
    CPR(-1),
    REFORMAT_PREVIEW(3),
    LEFT("L"),
    RIGHT("R"),
    UNKNOWN(-1);
    
    /**
     * Read once at enum initialization, so later setting changes do not affect it.
     */
    private final static boolean AUTO_ROTATE_AXIAL_IMAGES = Config.impaxee.jvision.DISPLAY.ShowAxialSeriesInHFSOrientation.get();
    
	/**
	 * Angle in radians below which the image orientation will be detected as AXIAL.
	 * This supports for example the detection of tilted axial images.
	 */
	private final static double MAX_ANGLE_UNTIL_AXIAL_DETECTED = 1.0471975511965976;
	
	/**
	 * Angle in radians above which the image orientation will be detected as AXIAL.
	 * This supports for example the detection of images with swapped x- and y-axis,
	 * where the axial direction is negative.
	 */
	private final static double MAX_ANGLE_ABOVE_WHICH_AXIAL_DETECTED = 2.0943951023931957;
	
    private final int index;

    private String value;

    
    /**
     * Laterality constants keep the given code as their value and have index -1.
     */
    Orientation(String value) {
        index = -1;
        this.value = value;
    }
    
    Orientation(int index) {
        this.index = index;
        this.value = name();
    }

    public String getValue() {
        return value;
    }

    public static Orientation getOrientation(final IImageInformation ii) {
        // Precedence: a 3D orientation outside mammography and tomosynthesis, then the CR
        // mammography evaluation, then image laterality, else UNKNOWN.
        if (ii.getImageOrientation() != null && ii.getImageClass() != IImageInformation.ImageClass.MG && !ImageInformation2.isTomosynthesisImage(ii)) {
        	return getOrientation3D(ii);
        }

        if (ii.getImageClass() == IImageInformation.ImageClass.CR && MammoCREvaluation.getInstance().isMammoImage(ii)) {
        	return MammoCREvaluation.getInstance().getDisplaySetOrientation(ii);
        }
        
        final Laterality laterality = ii.getImageLaterality();
        if (laterality == Laterality.Left) {
        	return LEFT;
        }
        if (laterality == Laterality.Right) {
        	return RIGHT;
        }
        
        return UNKNOWN;
	}
    
    
    /**
     * Returns the Orientation derived from the normal vector of the image plane.
     */
    public static Orientation getOrientation3D(final IImageInformation ii) {
    	final Vector3d vectorUV = ii.getPlaneNormalUV(); 
    	
    	return getOrientation3D(vectorUV);
    }

	/**
	 * The angle to z lies between 0 and π; both small angles and angles near π count as AXIAL, so
	 * normals pointing either way along z match. Otherwise a strictly dominant x gives SAGITTAL
	 * and anything else, ties included, CORONAL; e.g. (1, 0, 0.2) is about 1.37 rad from z and
	 * x-dominant, so SAGITTAL. A null normal yields AXIAL.
	 */
	public static Orientation getOrientation3D(final Vector3d vectorUV) {
		if(vectorUV != null) {
			final Vector3d axial = new Vector3d(0.0, 0.0, 1.0);
			final double angle = axial.angle(vectorUV);
			if (angle < MAX_ANGLE_UNTIL_AXIAL_DETECTED || angle > MAX_ANGLE_ABOVE_WHICH_AXIAL_DETECTED) {
				return AXIAL;
			}
			
			final double x = Math.abs(vectorUV.x), y = Math.abs(vectorUV.y), z = Math.abs(vectorUV.z);
			if (x > z && x > y)
				return SAGITTAL;
			else
				return CORONAL;
		}
		//default view
		return AXIAL;
	}
    
    public int getIndex() {
        return index;
    }
    
    /**
     * Returns the first constant in declaration order with this index, so -1 yields CPR; an index
     * no constant has gives null.
     */
    public static Orientation valueOf(int index) {
        for (Orientation type : values()) {
            if (type.getIndex() == index)
                return type;            
        }
        return null;
    }

    /**
     * Applies only to CT images not typed TOMO whose plane is classified AXIAL.
     */
    private static boolean isAutoAlignmentOfAxialImagesEnabled(IImageInformation ii)
    {
    	return ii.getImageClass() == IImageInformation.ImageClass.CT && 
		       !ii.getImageType().contains(ImageType.TOMO) && 
		       getOrientation3D(ii) == AXIAL;
    }
    
	public static Matrix2d createStandardTransform2D(final IImageInformation ii) 
	{
		if (AUTO_ROTATE_AXIAL_IMAGES && isAutoAlignmentOfAxialImagesEnabled(ii)) {
			final Vector3d u = ii.getVectorU();
			final Vector3d v = ii.getVectorV();
			if (u != null && v != null) {
                projectToNearestAxis(u, v);
                // Both snapped vectors must keep a nonzero x or y part; e.g. u (0.98, 0.17, 0) and
                // v (−0.17, 0.98, 0) snap to (1, 0, 0) and (0, 1, 0), while a vector snapped onto
                // z falls through to identity.
                if ((!DoubleEquals.equals(u.x, 0) || !DoubleEquals.equals(u.y, 0)) && (!DoubleEquals.equals(v.x, 0) || !DoubleEquals.equals(v.y, 0))) {
                    return new Matrix2d(u.x, v.x, u.y, v.y);
                }
            }
		}
		return Matrix2d.identity;
	}
	
	public static Transform3D createStandardTransform3D(Vector3d vec1, Vector3d vec2) {
 		projectToNearestAxis(vec1, vec2);
		Vector3d vec3 = new Vector3d();
		vec3.cross(vec1, vec2);
				
		// The snapped vectors and their cross product form the first three columns of this
		// row-major matrix, with no translation.
		return new Transform3D(
				new double[] { vec1.x ,   vec2.x ,   vec3.x ,   0,
							   vec1.y ,   vec2.y ,   vec3.y ,   0,
							   vec1.z ,   vec2.z ,   vec3.z ,   0,
							   0 ,        0 ,        0 ,        1  });
	}
	
	private static void projectToNearestAxis(Vector3d vec1, Vector3d vec2) {
        vec1.normalize();
        vec2.normalize();

        // try to map as many axis to the nearest coordinate system axis, but
        // mapping only in the following priority X <- Y <- Z. Some images cannot
        // be mapped to X and Y, so the remaining direction is mapped based on the
        // larger coordinate of the elements in vec1 and vec2
        if (getMaximumCoordinateValue(vec1) < getMaximumCoordinateValue(vec2)) {
            projectToNearestAxisImpl(vec2, vec1);
        } else {
            projectToNearestAxisImpl(vec1, vec2);
        }
	}
	
	/**
	 * x wins only when strictly largest in magnitude; otherwise y unless z is at least as large.
	 * The sign is kept.
	 */
	private static double getMaximumCoordinateValue(Vector3d vec) {
        if (Math.abs(vec.x) > Math.abs(vec.y) && Math.abs(vec.x) > Math.abs(vec.z)) {
            return vec.x;
        } else if (Math.abs(vec.y) > Math.abs(vec.z)) {
            return vec.y;
        } else {
            return vec.z;
        }
	}
	
	/**
	 * Each vector in turn becomes ±1 on its dominant axis with other components zeroed, and that
	 * axis is cleared in every later vector before their dominant axis is chosen, so no two
	 * vectors share an axis.
	 */
	private static void projectToNearestAxisImpl(Vector3d... vectors) {
        for (int i = 0; i < vectors.length; i++) {
            final Vector3d vec = vectors[i];
            if (Math.abs(vec.x) > Math.abs(vec.y) && Math.abs(vec.x) > Math.abs(vec.z)) {
                if (vec.x < 0) {
                    vec.x = -1;
                } else {
                    vec.x = 1;
                }
                vec.z = 0;
                vec.y = 0;
                for (int j = i + 1; j < vectors.length; j++) {
                    vectors[j].x = 0;
                }
            } else if (Math.abs(vec.y) > Math.abs(vec.z)) {
                if (vec.y < 0) {
                    vec.y = -1;
                } else {
                    vec.y = 1;
                }
                vec.z = 0;
                vec.x = 0;
                for (int j = i + 1; j < vectors.length; j++) {
                    vectors[j].y = 0;
                }
            } else {
                if (vec.z < 0) {
                    vec.z = -1;
                } else {
                    vec.z = 1;
                }
                vec.y = 0;
                vec.x = 0;
                for (int j = i + 1; j < vectors.length; j++) {
                    vectors[j].z = 0;
                }
            }
        }
	}
}
