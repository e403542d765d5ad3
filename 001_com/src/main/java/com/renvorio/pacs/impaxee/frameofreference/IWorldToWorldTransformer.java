/*
 * Point conversion between two frames of reference given by UID. Callers can ask whether a
 * conversion is supported and what its registration type is. convertPoint returns a boolean.
 */
package com.renvorio.pacs.impaxee.frameofreference;

import javax.vecmath.Point3d;

public interface IWorldToWorldTransformer {

	IWorldToWorldTransform.RegistrationType getConversionType(String sourceFrameOfReferenceUID, String destinationFrameOfReferenceUID);
	boolean isConversionSupported(String sourceFrameOfReferenceUID, String destinationFrameOfReferenceUID);
	boolean convertPoint(Point3d point, String sourceFrameofReferenceUID, String destinationFrameofReferenceUID);
}
