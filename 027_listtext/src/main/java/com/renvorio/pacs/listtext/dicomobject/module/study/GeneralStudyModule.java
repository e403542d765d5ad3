/*
 * Holds the study-level identifying attributes of a composite object and serves them through
 * IStudyIdentifier. readFrom overwrites every field from the dataset, and writeTo writes them back
 * with the Study Instance UID as the one Mandatory value and the description as Optional. The
 * module is recognised by the UID alone.
 */
package com.renvorio.pacs.listtext.dicomobject.module.study;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IStudyIdentifier;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * General Study Module: study UID, date, time, ID, accession number, referring physician and
 * description. It is the study identifier of a composite object.
 */
public class GeneralStudyModule extends AbstractModule implements IStudyIdentifier {

	/**
	 * The key that identifies the study and the only attribute that writeTo marks Mandatory.
	 */
	private String studyInstanceUID;
	private Date studyDate;
	private Date studyTime;
	private String referringPhysiciansName;
	private String studyID;
	private String accessionNumber;
	private String studyDescription;

	public GeneralStudyModule() {
		super(Level.Study);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// Only the UID decides, so a dataset with a study date but no UID is not seen as holding
		// this module.
		return ds.contains(Tag.StudyInstanceUID);
	}

	@Override
	public void readFrom(Attributes ds) {
		// Each field is assigned from the dataset, so a tag missing there replaces any value held
		// before the read.
		studyInstanceUID = getString(ds, Tag.StudyInstanceUID);
		studyDate = getDate(ds, Tag.StudyDate);
		// Study Time is parsed into a Date by the same helper as the date.
		studyTime = getDate(ds, Tag.StudyTime);
		referringPhysiciansName = getString(ds, Tag.ReferringPhysicianName);
		studyID = getString(ds, Tag.StudyID);
		accessionNumber = getString(ds, Tag.AccessionNumber);
		studyDescription = getString(ds, Tag.StudyDescription);
	}

	/**
	 * Date, time, referring physician, study ID and accession number are passed as
	 * MandatoryOrEmpty, which sits between the mandatory UID and the optional description.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(studyInstanceUID, ds, Tag.StudyInstanceUID, Type.Mandatory);
		set(studyDate, ds, Tag.StudyDate, Type.MandatoryOrEmpty);
		set(studyTime, ds, Tag.StudyTime, Type.MandatoryOrEmpty);
		set(referringPhysiciansName, ds, Tag.ReferringPhysicianName, Type.MandatoryOrEmpty);
		set(studyID, ds, Tag.StudyID, Type.MandatoryOrEmpty);
		set(accessionNumber, ds, Tag.AccessionNumber, Type.MandatoryOrEmpty);
		set(studyDescription, ds, Tag.StudyDescription, Type.Optional);
	}

	@Override
	public String getStudyInstanceUID() {
		return studyInstanceUID;
	}

	@Override
	public void setStudyInstanceUID(String uid) {
		this.studyInstanceUID = uid;
	}

	@Override
	public String getStudyID() {
		return studyID;
	}

	@Override
	public Date getStudyDate() {
		return studyDate;
	}

	@Override
	public Date getStudyTime() {
		return studyTime;
	}

	@Override
	public String getAccessionNumber() {
		return accessionNumber;
	}

	@Override
	public String getReferringPhysiciansName() {
		return referringPhysiciansName;
	}

	@Override
	public void setStudyID(String studyID) {
		this.studyID = studyID;
	}

	@Override
	public void setStudyDate(Date date) {
		this.studyDate = date;
	}

	@Override
	public void setStudyTime(Date date) {
		this.studyTime = date;
	}

	@Override
	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}

	@Override
	public void setReferringPhysiciansName(String name) {
		this.referringPhysiciansName = name;
	}

	public String getStudyDescription() {
		return studyDescription;
	}

	public void setStudyDescription(String studyDescription) {
		this.studyDescription = studyDescription;
	}
}
