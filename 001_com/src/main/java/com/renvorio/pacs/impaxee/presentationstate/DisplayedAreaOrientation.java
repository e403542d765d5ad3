/*
 * Classifies a spatial transformation's rotation angle and horizontal flip into one of four
 * displayed-area orientations. Each constant accepts one angle without flip and that angle plus 90
 * degrees with flip, so each of the eight combinations of 0, 90, 180 or 270 degrees with a Yes or
 * No flip matches exactly one constant.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.type.YN;

public enum DisplayedAreaOrientation {
    REGULAR {
        @Override
        public boolean isCompatibleSpatialTransformation(int rotationAngle, YN horizonalFlip) {
            return ((rotationAngle == 0) && (horizonalFlip == YN.No)) || ((rotationAngle == 90) && (horizonalFlip == YN.Yes));
        }
    },
    TOP_BOTTOM_SWAPPED {
        @Override
        public boolean isCompatibleSpatialTransformation(int rotationAngle, YN horizonalFlip) {
            return ((rotationAngle == 90) && (horizonalFlip == YN.No)) || ((rotationAngle == 180) && (horizonalFlip == YN.Yes));
        }
    },
    LEFT_RIGHT_SWAPPED {
        @Override
        public boolean isCompatibleSpatialTransformation(int rotationAngle, YN horizonalFlip) {
            return ((rotationAngle == 270) && (horizonalFlip == YN.No)) || ((rotationAngle == 0) && (horizonalFlip == YN.Yes));
        }
    },
    ALL_SWAPPED {
        @Override
        public boolean isCompatibleSpatialTransformation(int rotationAngle, YN horizonalFlip) {
            return ((rotationAngle == 180) && (horizonalFlip == YN.No)) || ((rotationAngle == 270) && (horizonalFlip == YN.Yes));
        }
    };

    public abstract boolean isCompatibleSpatialTransformation(int rotationAngle, YN horizonalFlip);

    /**
     * A null module counts as REGULAR; otherwise constants are tried in declaration order, e.g.
     * 180 degrees with flip gives TOP_BOTTOM_SWAPPED, and any other angle, such as 45, or a flip
     * other than Yes or No gives null.
     */
    public static DisplayedAreaOrientation get(SpatialTransformationModule spatialTransformation) {
        if (spatialTransformation == null) {
            return REGULAR;
        }
        int rotationAngle = spatialTransformation.getImageRotation();
        YN horizonalFlip = spatialTransformation.getImageHorizontalFlip();
        for (DisplayedAreaOrientation orientation : values()) {
            if (orientation.isCompatibleSpatialTransformation(rotationAngle, horizonalFlip)) {
                return orientation;
            }
        }

        return null;
    }
}
