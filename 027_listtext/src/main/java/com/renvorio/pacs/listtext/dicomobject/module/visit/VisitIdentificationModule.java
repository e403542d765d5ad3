/*
 * Maps the visit identification attributes between a dcm4che Attributes dataset and five plain
 * fields. readFrom fills each field from the dataset and writeTo writes the same fields back.
 * containsModule decides whether the module is present by AdmissionID alone. The getters and
 * setters give direct access to the values in between.
 */
package com.renvorio.pacs.listtext.dicomobject.module.visit;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class VisitIdentificationModule extends AbstractModule {

	private String admissionID;

	private String institutionAddress;

	private Code institutionCode;

	private String institutionName;

	private String issuerOfAdmissionID;

	public VisitIdentificationModule() {
		super(null);
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// A dataset counts as holding this module only when AdmissionID is present, even if
		// institution name, address or code are there without it.
		return ds.contains(Tag.AdmissionID);
	}

	@Override
	public boolean isValid() {
		// The result does not depend on the fields, so a module with every field null still
		// reports valid.
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		institutionName = getString(ds, Tag.InstitutionName);
		institutionAddress = getString(ds, Tag.InstitutionAddress);
		// The institution code is built from the Institution Code Sequence through Code.create,
		// unlike the other four values, which are read as strings.
		institutionCode = Code.create(ds, Tag.InstitutionCodeSequence);
		// readFrom reassigns all five fields, so values set earlier through the setters are
		// replaced by what the dataset holds.
		admissionID = getString(ds, Tag.AdmissionID);
		issuerOfAdmissionID = getString(ds, Tag.IssuerOfAdmissionID);
	}

	/**
	 * AdmissionID is the only attribute written as MandatoryOrEmpty, the same tag containsModule
	 * checks, while the other four are written as Optional.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(institutionName, ds, Tag.InstitutionName, DatasetAccessor.Type.Optional);
		set(institutionAddress, ds, Tag.InstitutionAddress, DatasetAccessor.Type.Optional);
		set(institutionCode, ds, Tag.InstitutionCodeSequence, DatasetAccessor.Type.Optional);
		set(admissionID, ds, Tag.AdmissionID, DatasetAccessor.Type.MandatoryOrEmpty);
		set(issuerOfAdmissionID, ds, Tag.IssuerOfAdmissionID, DatasetAccessor.Type.Optional);
	}

	public String getAdmissionID() {
		return admissionID;
	}

	public String getInstitutionAddress() {
		return institutionAddress;
	}

	public Code getInstitutionCode() {
		return institutionCode;
	}

	public String getInstitutionName() {
		return institutionName;
	}

	public String getIssuerOfAdmissionID() {
		return issuerOfAdmissionID;
	}

	public void setAdmissionID(String admissionID) {
		this.admissionID = admissionID;
	}

	public void setInstitutionAddress(String institutionAddress) {
		this.institutionAddress = institutionAddress;
	}

	public void setInstitutionCode(Code institutionCode) {
		this.institutionCode = institutionCode;
	}

	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	public void setIssuerOfAdmissionID(String issuerOfAdmissionID) {
		this.issuerOfAdmissionID = issuerOfAdmissionID;
	}

}
