package com.dordarex.base.data;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Read-only view of the geometry and identity of one image plane, used to relate images in space.
 */
public interface IImagePlaneInformation {
    /**
     * @return The modality
     */
    String getModality();

    /**
     * @return true if the image is a localizer
     */
    boolean isLocalizer();

    /**
     * @return the center point of the image
     */
    Point3d getPointCenter();

    /**
     * @return the vector of the center of the image. The vector describes the
     *         direction of the 'neutral' continuation of the image
     */
    Vector3d getVectorCenter();

    /**
     * @return Returns the plane normal (UV coordinate system), top of image is
     *         in negative Y direction, left is negative X direction.
     */
    Vector3d getPlaneNormalUV();

    /**
     * @return Returns the image slice thickness
     */
    Double getSliceThickness();

    /**
     * @return the frame of reference UID value of this DICOM image
     */
    String getFrameOfReferenceUID();

}
