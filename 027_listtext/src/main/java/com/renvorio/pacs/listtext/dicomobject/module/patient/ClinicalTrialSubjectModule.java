/*
 * Maps the clinical-trial subject attributes of a dataset onto seven string fields and back,
 * registering with its base at Level.Patient. containsModule decides whether the module applies,
 * readFrom copies each attribute into its field, and writeTo emits the same seven tags through the
 * inherited set helper. A read followed by a write therefore carries the values over tag for tag.
 */
package com.renvorio.pacs.listtext.dicomobject.module.patient;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ClinicalTrialSubjectModule extends AbstractModule {

	private String sponsorName;
	private String protocolID;
	private String protocolName;
	private String siteID;
	private String siteName;

	private String subjectID;
	private String subjectReadingID;

	public ClinicalTrialSubjectModule() {
		super(Level.Patient);
	}

	/**
	 * Returns true whatever the field values are.
	 */
	@Override
	public boolean isValid() {
		return true;
	}

	/**
	 * The module counts as present only when both the sponsor name and the protocol ID are in the
	 * dataset; either tag alone gives false.
	 */
	@Override
	public boolean containsModule(Attributes ds) {
		return ds.contains(Tag.ClinicalTrialSponsorName) && ds.contains(Tag.ClinicalTrialProtocolID);
	}

	@Override
	public void readFrom(Attributes ds) {
		sponsorName = getString(ds, Tag.ClinicalTrialSponsorName);
		protocolID = getString(ds, Tag.ClinicalTrialProtocolID);
		protocolName = getString(ds, Tag.ClinicalTrialProtocolName);
		siteID = getString(ds, Tag.ClinicalTrialSiteID);
		siteName = getString(ds, Tag.ClinicalTrialSiteName);

		subjectID = getString(ds, Tag.ClinicalTrialSubjectID);
		subjectReadingID = getString(ds, Tag.ClinicalTrialSubjectReadingID);
	}

	/**
	 * Sponsor name and protocol ID are written as Mandatory, the same two tags containsModule
	 * checks for, while the other five use MandatoryOrEmpty.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(sponsorName, ds, Tag.ClinicalTrialSponsorName, Type.Mandatory);
		set(protocolID, ds, Tag.ClinicalTrialProtocolID, Type.Mandatory);
		set(protocolName, ds, Tag.ClinicalTrialProtocolName, Type.MandatoryOrEmpty);
		set(siteID, ds, Tag.ClinicalTrialSiteID, Type.MandatoryOrEmpty);
		set(siteName, ds, Tag.ClinicalTrialSiteName, Type.MandatoryOrEmpty);

		set(subjectID, ds, Tag.ClinicalTrialSubjectID, Type.MandatoryOrEmpty);
		set(subjectReadingID, ds, Tag.ClinicalTrialSubjectReadingID, Type.MandatoryOrEmpty);
	}

	public String getProtocolID() {
		return protocolID;
	}

	public String getProtocolName() {
		return protocolName;
	}

	public String getSiteID() {
		return siteID;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getSponsorName() {
		return sponsorName;
	}

	public String getSubjectID() {
		return subjectID;
	}

	public String getSubjectReadingID() {
		return subjectReadingID;
	}

}
