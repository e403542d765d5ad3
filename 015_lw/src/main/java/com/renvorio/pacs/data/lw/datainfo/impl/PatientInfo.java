package com.renvorio.pacs.data.lw.datainfo.impl;

import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.instanceinfo.Availability;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.lw.impl.IntermediateDataInfo;

import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Patient level of the hosted data model part (see {@link IPatientInfo}).
 * <p>
 * The patient level holds information concerning the patient of all related studies.
 */
public class PatientInfo extends IntermediateDataInfo implements IPatientInfo {


	/**
	 * Constructor. Returns a patient level object. This gets new study DataInfos.
	 * 
	 * @param parent
	 *            The parent data info.
	 * @param data
	 *            The attributes for this dataInfo.
	 * @param key
	 *            The key used for mapping.
	 */
	public PatientInfo(IDataInfo parent, Attributes data, String key) {
		super(data, parent, key);
	}

	public PatientInfo(IDataInfo parent, String key) {
		super(parent, key);
	}

	
	@Override
	public String toString() {
		return "  Patient ("+key+"): "+getString(Tag.PatientID)+", "+getString(Tag.PatientName)+" \n"+super.toString();
	}

	public String getPatientID() {
		return getString(Tag.PatientID);
	}

	public String getPatientsName() {
		return getString(Tag.PatientName);
	}

	public Date getPatientsBirthDate() {
		return Dcm4cheUtils.getDateTime(Tag.PatientBirthDateAndTime, dataset);
	}

	public Level getLevel() {
		return Level.Patient;
	}

	@Override
	public Availability getAvailability() {
		// Reports the worst availability among the loaded studies. Without loaded children it
		// reports ONLINE and does not read the dataset.
		if (childrenAvailable()) 
			return Availability.findWorstAvailability((children()));
		else
			return Availability.ONLINE;
	}

	@Override
	public List<IStudyInfo> getStudies() {
		// The child list is returned as studies, so every child of a patient must be an
		// IStudyInfo.
		return (List<IStudyInfo>) (List<?>) children();
	}

	@Override
	public Level getHierarchyLevel() {
		return Level.Patient;
	}

}
