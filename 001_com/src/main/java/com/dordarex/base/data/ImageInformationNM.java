/*
 * Supplies image information for one frame of a nuclear-medicine object that keeps all frames in
 * one dataset. Position and orientation are computed on construction and on each reinit from the
 * DetectorInformationSequence, then served from fields. Orientation comes from the detector item
 * chosen by this frame's DetectorVector entry; position comes from the single detector's base
 * position, shifted along the plane normal by slice spacing times the frame number. Per-frame
 * vector attributes are read by indexing their values with frameNumber.
 */
package com.dordarex.base.data;

import javax.vecmath.Vector3d;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class ImageInformationNM extends ImageInformation2 {

    /**
     * Contains the frame number. Frame numbers start with 0.
     */
    private final int frameNumber;

    private double[] imagePosition;

    private double[] imageOrientation;

    public ImageInformationNM(Attributes dcm, int frameNumber) {
        super(dcm, false);
        this.frameNumber = frameNumber;

        initImagePositionAndOrientation();
    }

    @Override
    public void reinit(Attributes ndcm) {
        super.reinit(ndcm);

        initImagePositionAndOrientation();
    }

    /**
     * Orientation is computed before position, which reads getPlaneNormalUV; whenever position is
     * null, orientation is discarded as well.
     */
    private void initImagePositionAndOrientation() {
        this.imageOrientation = getImageOrientationImpl();
        this.imagePosition = getImagePositionImpl();

        if (this.imagePosition == null) {
            this.imageOrientation = null;
        }
    }

    @Override
    public int getFrameNumber() {
        return frameNumber;
    }

    @Override
    public double[] getImagePosition() {
        return imagePosition;
    }

    @Override
    public double[] getImageOrientation() {
        return imageOrientation;
    }

    /**
     * Returns a vector-value or null.
     */
    public Integer getNMVectorInt(int tag) {
        // Returns the entry at this frame's index, e.g. frame 2 reads values[2]; null for tags
        // outside the NM vector set, or when the tag is absent or too short.
        if (isNMVectorTag(tag)) {
            int[] values = getTagValues(dcm, tag);
            if (values != null) {
                return values[frameNumber];
            }
        }
        return null;
    }

    // helper functions

    private int[] getTagValues(Attributes dcm2, int tag) {
        // Null when the tag is missing or has no entry for this frame, so callers can index with
        // frameNumber without a bounds error.
        if (dcm2.contains(tag)) {
            int[] values = dcm2.getInts(tag);
            if (values == null || frameNumber >= values.length) {
                // value can not be found, or frame is not included
                return null;
            }
            return values;
        }
        return null;
    }

    private boolean isNMVectorTag(int tag) {
        if (tag == Tag.EnergyWindowVector || tag == Tag.DetectorVector || tag == Tag.PhaseVector
                || tag == Tag.TimeSliceVector || tag == Tag.RotationVector
                || tag == Tag.RRIntervalVector || tag == Tag.TimeSlotVector || tag == Tag.AngularViewVector) {
            return true;
        }
        return false;
    }

    private double[] getImagePositionImpl() {
        // Position is computed only when exactly one detector item exists.
        Sequence detectorSQ = dcm.getSequence(Tag.DetectorInformationSequence);
        if (detectorSQ == null || detectorSQ.size() != 1) {
            return null;
        }
        Attributes detItem = detectorSQ.get(0);
        double[] basePosition = detItem.getDoubles(Tag.ImagePositionPatient);
        double sliceSpacing = dcm.getDouble(Tag.SpacingBetweenSlices, Double.NaN);
        Vector3d normalVector = getPlaneNormalUV();
        if (basePosition != null && basePosition.length == 3 && !Double.isNaN(sliceSpacing) && normalVector != null && normalVector.length() > 0) {
            // Frame k sits k slice spacings from the base along the normal; e.g. spacing 2.0,
            // frame 3 and normal (0,0,1) add 6.0 to z. The normal is used as returned, so its
            // length also scales the offset.
            double scaleFactor = sliceSpacing * frameNumber;
            return new double[] { basePosition[0] + normalVector.x * scaleFactor, basePosition[1] + normalVector.y * scaleFactor,
                    basePosition[2] + normalVector.z * scaleFactor };
        }
        return null;
    }

    private double[] getImageOrientationImpl() {
        // check if a value could be found in the detectorInformationSequence
        Sequence detectorInformationSQ = dcm.getSequence(Tag.DetectorInformationSequence);

        double[] retval = null;
        if (detectorInformationSQ != null) {
            // DetectorVector values are 1-based and are decremented; with no vector and one
            // detector item, index 0 is used. Indices outside the sequence leave the result null.
            Integer index = getNMVectorInt(Tag.DetectorVector);
            if (index == null && detectorInformationSQ.size() == 1) {
                index = 0;
            } else if (index != null) {
                index--;
            }
            if (index != null && 0 <= index && index < detectorInformationSQ.size()) {
                Attributes detInfo = detectorInformationSQ.get(index);
                retval = detInfo.getDoubles(Tag.ImageOrientationPatient);
                // Only a six-value orientation, the row and column direction cosines, is kept.
                if (!(retval == null || retval.length != 6)) {
                    // retval is valid
                } else {
                    retval = null;
                }
            }
        }
        return retval;
    }
}
