package com.renvorio.pacs.impaxee.frameofreference;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.dordarex.base.data.IPatientData;

import java.util.Date;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

/**
 * Registration mapping points from the source frame of reference to the destination frame. A
 * transform with no content date/time is rejected by the manager.
 */
public interface IWorldToWorldTransform {

	IPatientData getPatient();
	
	IObjectInfo getObjectInfo();
	String getSourceFrameOfReferenceUID();
	String getDestinationFrameOfReferenceUID();
	
	String getContentDescription();
	String getContentCreatorName();
	Date getContentDateTime();
	void transform(Point3d point);
	Transform3D getTransformationMatrix();
	RegistrationType getType();
	
	/**
	 * Only deletable transforms that have an object info are queued for deletion from storage.
	 */
	boolean isDeletable();
	boolean isSaved();
	/**
	 * Marks the transform as stored, recording the stored object and its SOP instance UID.
	 */
	void setSaved(IObjectInfo objectInfo, String sopInstanceUID);
	
	/*
	 * Returns the transformation in the opposite direction, from destination to source frame of reference.
	 */
	IWorldToWorldTransform getInvertedTransform();

	/*
	 * Whether the transformation is verified or not, with a display label for each.
	 */
	public enum RegistrationType {
		VERIFIED{
			@Override
			public String getLabel() {
				return "Verified registration";
			}
		},
		
		UNVERIFIED{
			@Override
			public String getLabel() {
				return "Unverified registration";
			}
		};
		
		public abstract String getLabel();
	}
}
