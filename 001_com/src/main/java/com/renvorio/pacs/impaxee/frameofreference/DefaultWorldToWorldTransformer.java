/*
 * Converts points between frames of reference and reports the kind of conversion between them. A
 * single shared enum instance looks up each source–destination transform through
 * FrameOfReferenceManager. Equal UIDs, including two nulls in convertPoint, count as needing no
 * transform and succeed without touching the point. In every other case, the manager's transform
 * for the pair decides the outcome.
 */
package com.renvorio.pacs.impaxee.frameofreference;

import java.util.Objects;

import javax.vecmath.Point3d;

public enum DefaultWorldToWorldTransformer implements IWorldToWorldTransformer {
    INSTANCE;

    @Override
    public IWorldToWorldTransform.RegistrationType getConversionType(String sourceFrameOfReferenceUID, String destinationFrameOfReferenceUID) {
        // A null result means either that no transform is needed or that none is available, so
        // callers cannot tell these two cases apart from the type alone.
        if (sourceFrameOfReferenceUID == null || destinationFrameOfReferenceUID == null) return null;
        if (sourceFrameOfReferenceUID.equals(destinationFrameOfReferenceUID)) {
            return null; // no transform needed
        }

        IWorldToWorldTransform transform = FrameOfReferenceManager.getWorldToWorldTransform(sourceFrameOfReferenceUID, destinationFrameOfReferenceUID);
        return transform == null ? null : transform.getType();
    }

    @Override
    public boolean isConversionSupported(String sourceFrameOfReferenceUID, String destinationFrameOfReferenceUID) {
        // Equality is checked first because getConversionType yields null for equal UIDs, and that
        // null would otherwise read as unsupported.
        return Objects.equals(sourceFrameOfReferenceUID, destinationFrameOfReferenceUID) ||
                getConversionType(sourceFrameOfReferenceUID, destinationFrameOfReferenceUID) != null;
    }


    @Override
    public boolean convertPoint(Point3d pt, String sourceFrameOfReferenceUID, String destinationFrameOfReferenceUID) {
        // if both frame of reference match, consider this conversion as valid
        if (Objects.equals(sourceFrameOfReferenceUID, destinationFrameOfReferenceUID)) {
            return true;
        } else {
            IWorldToWorldTransform worldToWorldTransform = FrameOfReferenceManager.getWorldToWorldTransform(sourceFrameOfReferenceUID, destinationFrameOfReferenceUID);
            if (worldToWorldTransform == null) {
                return false;
            } else {
                // The point is handed to the transform; the boolean only reports whether a
                // transform was found.
                worldToWorldTransform.transform(pt);
                return true;
            }
        }
    }
}
