package com.renvorio.pacs.listtext.dicom.modifier.dataset;

import com.renvorio.pacs.data.dicom.QueryRetrieveLevel;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * {@link StudyModificationObject}
 * is the {@link IModificationObject modification object} on STUDY level
 * which enables the possibility to store the modification information within a dicom dataset
 * completely managed by the dicom modifier to be sent to the dicom provider.<br/>
 * It contains the UID of the modified study; see also DICOM Modality Performed Procedure Step Associated Information Macro.
 */
public class StudyModificationObject extends AbstractModificationObject {

	/**
	 * UID of the modified study; it is not the modification object's own UID.
	 */
	private String stuid;
	
	private StudyModificationObject(String stuid, ReasonForModification reasonForModification) {
		// No character set is set, so the dataset carries none.
		super(null,QueryRetrieveLevel.Study,reasonForModification);
		this.stuid = stuid;
	}

	/**
	 * Creates an {@link StudyModificationObject} representing a CORRECT modification.
	 * 
	 * @param stuid StudyInstanceUID of modified study to be stored within the dataset of modification object.
	 * @return {@link StudyModificationObject CORRECT modification object}
	 */
    public static StudyModificationObject correctInstance(String stuid) {
		return new StudyModificationObject(stuid,ReasonForModification.CORRECT);
	}

	/**
	 * Creates an {@link StudyModificationObject} representing a COERCE modification.
	 * 
     * @param stuid StudyInstanceUID of modified study to be stored within the dataset of modification object.
	 * @return {@link StudyModificationObject COERCE modification object}
	 */	
    public static StudyModificationObject coerceInstance(String stuid) {
		return new StudyModificationObject(stuid,ReasonForModification.COERCE);
	}
	
	/**
	 * @return the StudyInstanceUID of modified study contained within the dataset of modification object.
	 */
	public String getStudyInstanceUIDOfModifiedStudy() {
		return stuid;
	}

	@Override
	public Attributes toDataset() {
		Attributes dataset = super.toDataset();
		// Written after all modifications, so a modification of the Study Instance UID itself is
		// always overwritten by the modified study's UID.
		putValue(stuid, Tag.StudyInstanceUID, dataset);
		return dataset;
	}
	
}
