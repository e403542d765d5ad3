package com.renvorio.pacs.listtext.dicom.modifier.dataset;

import com.renvorio.pacs.data.dicom.QueryRetrieveLevel;

import org.dcm4che3.data.Attributes;

/**
 * {@link InstanceModificationObject} 
 * is the {@link IModificationObject modification object} on IMAGE level
 * which enables the possibility to store the modification information within a dicom dataset
 * completely managed by the dicom modifier to be sent to the dicom provider.<br/>
 * It contains the UID of the modified instance; see also DICOM Modality Performed Procedure Step Associated Information Macro.
 */
public class InstanceModificationObject extends AbstractModificationObject {

	/**
	 * Shadows the superclass's generated UID: this one is the modified instance, while
	 * getSOPInstanceUID still returns the modification object's own UID.
	 */
	private String iuid;
	
	private InstanceModificationObject(String iuid, ReasonForModification reasonForModification) {
		// No character set is set, so the dataset carries none.
		super(null,QueryRetrieveLevel.Image,reasonForModification);
		this.iuid = iuid;
	}

	/**
	 * Creates an {@link InstanceModificationObject} representing a CORRECT modification.
	 * 
	 * @param iuid SOPInstanceUID of modified instance to be stored within the dataset of modification object.
	 * @return {@link InstanceModificationObject CORRECT modification object}
	 */
	public static InstanceModificationObject correctInstance(String iuid) {
		return new InstanceModificationObject(iuid, ReasonForModification.CORRECT);
	}

	/**
	 * Creates an {@link InstanceModificationObject} representing a COERCE modification.
	 * 
	 * @param iuid SOPInstanceUID of modified instance to be stored within the dataset of modification object.
	 * @return {@link InstanceModificationObject COERCE modification object}
	 */
	public static InstanceModificationObject coerceInstance(String iuid) {
		return new InstanceModificationObject(iuid, ReasonForModification.COERCE);
	}
	
	/**
	 * @return the SOPInstanceUID of modified instance contained within the dataset of modification object.
	 */
	public String getSOPInstanceUIDOfModifiedInstance() {
		return iuid;
	}

	/**
	 * Written after the superclass dataset, so this UID wins over any modification on the same
	 * tag.
	 */
	@Override
	public Attributes toDataset() {
		Attributes dataset = super.toDataset();
		// The tag written here is the SOP Instance UID tag, filled with the modified instance's
		// UID.
		putValue(iuid, 0x00080018, dataset);
		return dataset;
	}
	
}
