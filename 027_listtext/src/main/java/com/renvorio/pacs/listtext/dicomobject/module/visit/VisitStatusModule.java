/*
 * Maps the visit status attributes between a dcm4che Attributes dataset and four fields, one of
 * which is the VisitStatusID enum rather than a string. readFrom fills each field and writeTo
 * writes them back, with the status converted from its code on read and passed to set as the enum
 * on write. Presence of the module is decided by CurrentPatientLocation alone.
 */
package com.renvorio.pacs.listtext.dicomobject.module.visit;

import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class VisitStatusModule extends AbstractModule {

	private String currentPatientLocation;

	private String patientsInstitutionResidence;

	private VisitStatusID visitStatusID;

	private String visitComments;

	public VisitStatusModule() {
		super(null);
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// Only CurrentPatientLocation is tested, so a dataset carrying a Visit Status ID without a
		// location is treated as lacking the module.
		return ds.contains(Tag.CurrentPatientLocation);
	}

	@Override
	public boolean isValid() {
		// Always true, whatever the fields hold.
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		// A code that matches none of the four constants yields null, so for example "PENDING" is
		// read as null and is not written back by writeTo.
		visitStatusID = VisitStatusID.get(getString(ds, Tag.VisitStatusID));
		currentPatientLocation = getString(ds, Tag.CurrentPatientLocation);
		patientsInstitutionResidence = getString(ds,
				Tag.PatientInstitutionResidence);
		visitComments = getString(ds, Tag.VisitComments);
	}

	/**
	 * CurrentPatientLocation is the one MandatoryOrEmpty attribute and is the tag containsModule
	 * relies on, while the status, residence and comments are Optional.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(visitStatusID, ds, Tag.VisitStatusID, DatasetAccessor.Type.Optional);
		set(currentPatientLocation, ds, Tag.CurrentPatientLocation,
				DatasetAccessor.Type.MandatoryOrEmpty);
		set(patientsInstitutionResidence, ds, Tag.PatientInstitutionResidence,
				DatasetAccessor.Type.Optional);
		set(visitComments, ds, Tag.VisitComments, DatasetAccessor.Type.Optional);
	}

	public String getCurrentPatientLocation() {
		return currentPatientLocation;
	}

	public String getPatientsInstitutionResidence() {
		return patientsInstitutionResidence;
	}

	public String getVisitComments() {
		return visitComments;
	}

	public VisitStatusID getVisitStatusID() {
		return visitStatusID;
	}

	public void setCurrentPatientLocation(String currentPatientLocation) {
		this.currentPatientLocation = currentPatientLocation;
	}

	public void setPatientsInstitutionResidence(
			String patientsInstitutionResidence) {
		this.patientsInstitutionResidence = patientsInstitutionResidence;
	}

	public void setVisitComments(String visitComments) {
		this.visitComments = visitComments;
	}

	public void setVisitStatusID(VisitStatusID visitStatusID) {
		this.visitStatusID = visitStatusID;
	}


}
