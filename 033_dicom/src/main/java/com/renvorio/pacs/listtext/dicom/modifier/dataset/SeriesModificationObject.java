package com.renvorio.pacs.listtext.dicom.modifier.dataset;

import com.renvorio.pacs.data.dicom.QueryRetrieveLevel;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * {@link SeriesModificationObject}
 * is the {@link IModificationObject modification object} on SERIES level
 * which enables the possibility to store the modification information within a dicom dataset
 * completely managed by the dicom modifier to be sent to the dicom provider.<br/>
 * It contains the UID of the modified series; see also DICOM Modality Performed Procedure Step Associated Information Macro.
 */
public class SeriesModificationObject extends AbstractModificationObject {

	/**
	 * UID of the modified series; it is not the modification object's own UID.
	 */
	private String suid;
	
	private SeriesModificationObject(String suid, ReasonForModification reasonForModification) {
		// No character set is set, so the dataset carries none.
		super(null,QueryRetrieveLevel.Series,reasonForModification);
		this.suid = suid;
	}

	/**
	 * Creates an {@link SeriesModificationObject} representing a CORRECT modification.
	 * 
	 * @param suid SeriesInstanceUID of modified series to be stored within the dataset of modification object.
	 * @return {@link SeriesModificationObject CORRECT modification object}
	 */
    public static SeriesModificationObject correctInstance(String suid) {
		return new SeriesModificationObject(suid,ReasonForModification.CORRECT);
	}

	/**
	 * Creates an {@link SeriesModificationObject} representing a COERCE modification.
	 * 
	 * @param suid SeriesInstanceUID of modified series to be stored within the dataset of modification object.
	 * @return {@link SeriesModificationObject COERCE modification object}
	 */	
	public static SeriesModificationObject coerceInstance(String suid) {
		return new SeriesModificationObject(suid,ReasonForModification.COERCE);
	}
	
	/**
	 * @return the SeriesInstanceUID of modified series contained within the dataset of modification object.
	 */
	public String getSeriesInstanceUIDOfModifiedSeries() {
		return suid;
	}
	
    @Override
    public void putModification(int tag, Object value) {
        // Stored first, so the implied change below sits alongside the requested value.
        super.putModification(tag, value);
        
        // a research series description also clears the coordinating center name
        if (Tag.ClinicalTrialSeriesDescription == tag) {
            // Only an exact, case-sensitive string match triggers this; a PersonName or any other
            // value type does not.
            if (value != null && "IMPAX_ForResearch".equals(value)) {
                // An empty string is kept as it is (not Value.NULL) and written out as an empty
                // value.
                super.putModification(Tag.ClinicalTrialCoordinatingCenterName, "");
            }
        }
    }

	@Override
	public Attributes toDataset() {
		Attributes dataset = super.toDataset();
		// Written after all modifications, so a modification of the Series Instance UID itself is
		// always overwritten by the modified series' UID.
		putValue(suid, Tag.SeriesInstanceUID, dataset);
		return dataset;
	}
	
}
