/*
 * Pairs a referring object with one referenced instance and, for multiframe instances only, a
 * frame number. Equality and hashing combine all three, with the instance compared by its key.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.tools.CompareUtils;

/**
 * Combination of referring and referenced instances.  
 */
public final class ReferencedObject implements IObjectReference {

	private ReferringObject referringObject;
	private IObjectInfo object;
	private Integer frameNumber;
	
	public ReferencedObject(ReferringObject referringObject, IObjectInfo referencedObject, Integer frameNumber) {
		super();
		this.object =referencedObject;
		this.referringObject = referringObject;
		// A frame number is kept only when the SOP class is a multiframe type. For a single-frame
		// instance, a frame of 3 is stored as null, so such references differ only by referring
		// object and instance.
		this.frameNumber = UIDUtilities.isType(referencedObject.getSOPClassUID(), UIDType.Multiframe)?frameNumber:null;
	}
	
	public ReferencedObject(ReferringObject parent, IObjectInfo referencedObject) {
		this(parent, referencedObject, null);
	}

	@Override
	public IObjectInfo getObject() {
		return object;
	}

	public Integer getFrameNumber() {
		return frameNumber;
	}

	/**
	 * @return the referringObject
	 */
	public ReferringObject getReferringObject() {
		return referringObject;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		}
		if(!(obj instanceof ReferencedObject)) {
			return false;
		}
		ReferencedObject other = (ReferencedObject)obj;
		
		return CompareUtils.equals(referringObject, other.referringObject) &&
			   object.equalsKey(other.object) &&
			   CompareUtils.equals(frameNumber, other.frameNumber);
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + CompareUtils.hashCode(referringObject);
		result = 37 * result + CompareUtils.hashCode(object.getKey());
		result = 37 * result + CompareUtils.hashCode(frameNumber);
		return result;
	}
	
	@Override
	public String toString() {
		// Produces the SOP Instance UID, followed by an underscore and the frame when one is set.
		// For example, UID 1.2.3 with frame 4 gives "1.2.3_4".
		StringBuilder sb = new StringBuilder();
		sb.append(object.getSOPInstanceUID());
		if(frameNumber != null) {
			sb.append('_');
			sb.append(frameNumber);
		}
		return sb.toString();
	}
}
