package com.renvorio.pacs.listtext.dicom.modifier.dataset;

import com.renvorio.pacs.data.dicom.QueryRetrieveLevel;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.SpecificCharacterSet;

/**
 * {@link IModificationObject} is the interface of a modification object which enables the possibility to store the
 * modification information within a dicom dataset completely managed by the exporter.<br/>
 * See also DICOM Modality Performed Procedure Step Associated Information Macro.
 */
public interface IModificationObject {

	/**
	 * Its name() is written as the value of the reason attribute in the dataset.
	 */
	public enum ReasonForModification {
		COERCE,CORRECT;
	}
	
	/**
	 * @return Generated SOP Instance UID for the modification object.
	 */
	public String getSOPInstanceUID();
	
	/**
	 * @return The generated SOP Class UID of the modification object.
	 */
	public String getSOPClassUID();
	
    /**
     * @return The generated Transfer Syntax UID of the dataset.
     */
    public String getTransferSyntaxUID();

    /**
     * @return Character set used within the dataset.
     */
    public SpecificCharacterSet getSpecificCharacterSet();

    /**
     * @return Query/Retrieve Level of modification object.
     */
    public QueryRetrieveLevel getQueryRetrieveLevel();
    
    /**
     * @return Modifying System User or Machine Name
     */
    public String getModifyingSystem();

    /**
     * @return Reason of modification.
     */
    public ReasonForModification getReasonForModification();

	/**
	 * Set the modification value for tag if known.
	 * 
	 * @param tag must be defined in {@link org.dcm4che3.data.ElementDictionary} of dicom4che.
	 * @param value to be set. If value is {@code null}, empty value will be stored.
	 */
    public void putModification(int tag, Object value);

    /**
     * Get the modification value for tag.
     * 
     * @param tag will be identified by the {@link org.dcm4che3.data.ElementDictionary} of dicom4che.
     * @return the modification value for tag
     */
    public Object getModification(int tag);

    /**
     * Creates the modification object dataset to be stored via C-STORE
     * 
     * @return the modification dataset
     */
    public Attributes toDataset();
}
