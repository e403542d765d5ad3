/*
 * Reads the imaging service request attributes of a worklist dataset into string fields plus two
 * PersonIdentification objects, covering request comments, physicians, order numbers, order entry,
 * admission data and issue date and time. containsModule decides presence from the accession
 * number alone. readFrom overwrites every field from one dataset. The getters and setters then
 * give plain access to the stored values.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.listtext.dicomobject.general.PersonIdentification;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ImagingServiceRequestModule extends AbstractModule {

	private String comments;
	/**
	 * The requesting physician is held twice: as the name string and as a PersonIdentification
	 * built from its identification sequence. The referring physician is held the same way.
	 */
	private String requestingPhysician;
	private PersonIdentification requestingPhysicianIdentification;
	private String referringPhysician;
	private PersonIdentification referringPhysicianIdentification;
	private String requestingService;
	private String accessionNumber;
	/**
	 * Issue date and time stay as the raw strings from the dataset and are never parsed, so their
	 * format is whatever the dataset holds.
	 */
	private String issueDate;
	private String issueTime;
	private String placerOrderNumber;
	private String fillerOrderNumber;
	private String orderEnteredBy;
	private String orderEnterersLocation;
	private String orderCallbackPhoneNumber;
	/**
	 * The admission ID and its issuer are read as two separate strings, and nothing here checks
	 * that they belong together.
	 */
	private String admissionID;
	private String issuerOfAdmissionID;

	public ImagingServiceRequestModule() {
		super(null);
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// Only the presence of the tag counts. A dataset with an empty AccessionNumber element
		// still qualifies, and one without the element does not.
		return ds.contains(Tag.AccessionNumber);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		// Every field is assigned, so values set earlier through setters are replaced, including
		// by whatever getString yields for a missing tag.
		comments = getString(ds, Tag.ImagingServiceRequestComments);
		requestingPhysician = getString(ds, Tag.RequestingPhysician);
		// getNestedDataset gives the first item of the identification sequence, or null when the
		// sequence is missing or empty. That result goes to PersonIdentification.create as it is.
		requestingPhysicianIdentification = PersonIdentification.create(ds.getNestedDataset(Tag.RequestingPhysicianIdentificationSequence));
		referringPhysician = getString(ds, Tag.ReferringPhysicianName);
		referringPhysicianIdentification = PersonIdentification.create(ds.getNestedDataset(Tag.ReferringPhysicianIdentificationSequence));
		requestingService = getString(ds, Tag.RequestingService);
		accessionNumber = getString(ds, Tag.AccessionNumber);
		issueDate = getString(ds, Tag.IssueDateOfImagingServiceRequest);
		issueTime = getString(ds, Tag.IssueTimeOfImagingServiceRequest);
		placerOrderNumber = getString(ds, Tag.PlacerOrderNumberImagingServiceRequest);
		fillerOrderNumber = getString(ds, Tag.FillerOrderNumberImagingServiceRequest);
		orderEnteredBy = getString(ds, Tag.OrderEnteredBy);
		orderEnterersLocation = getString(ds, Tag.OrderEntererLocation);
		orderCallbackPhoneNumber = getString(ds, Tag.OrderCallbackPhoneNumber);
		admissionID = getString(ds, Tag.AdmissionID);
		issuerOfAdmissionID = getString(ds, Tag.IssuerOfAdmissionID);
	}

	@Override
	public void writeTo(Attributes ds) {
	}
	
	/**
	 * Returns the value last read or set, which can differ from the dataset, since containsModule
	 * reads the dataset directly.
	 */
	public String getAccessionNumber() {
		return accessionNumber;
	}

	public String getAdmissionID() {
		return admissionID;
	}

	public String getComments() {
		return comments;
	}

	public String getFillerOrderNumber() {
		return fillerOrderNumber;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public String getIssuerOfAdmissionID() {
		return issuerOfAdmissionID;
	}

	public String getIssueTime() {
		return issueTime;
	}

	public String getOrderCallbackPhoneNumber() {
		return orderCallbackPhoneNumber;
	}

	public String getOrderEnteredBy() {
		return orderEnteredBy;
	}

	public String getOrderEnterersLocation() {
		return orderEnterersLocation;
	}

	public String getPlacerOrderNumber() {
		return placerOrderNumber;
	}

	/**
	 * This is the name string read from ReferringPhysicianName; the coded identification is held
	 * separately.
	 */
	public String getReferringPhysician() {
		return referringPhysician;
	}

	public PersonIdentification getReferringPhysicianIdentification() {
		return referringPhysicianIdentification;
	}

	public String getRequestingPhysician() {
		return requestingPhysician;
	}

	public PersonIdentification getRequestingPhysicianIdentification() {
		return requestingPhysicianIdentification;
	}

	public String getRequestingService() {
		return requestingService;
	}

	/**
	 * Setters change only this object, and a later readFrom overwrites all of them.
	 */
	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}

	public void setAdmissionID(String admissionID) {
		this.admissionID = admissionID;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setFillerOrderNumber(String fillerOrderNumber) {
		this.fillerOrderNumber = fillerOrderNumber;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public void setIssuerOfAdmissionID(String issuerOfAdmissionID) {
		this.issuerOfAdmissionID = issuerOfAdmissionID;
	}

	public void setIssueTime(String issueTime) {
		this.issueTime = issueTime;
	}

	public void setOrderCallbackPhoneNumber(String orderCallbackPhoneNumber) {
		this.orderCallbackPhoneNumber = orderCallbackPhoneNumber;
	}

	public void setOrderEnteredBy(String orderEnteredBy) {
		this.orderEnteredBy = orderEnteredBy;
	}

	public void setOrderEnterersLocation(String orderEnterersLocation) {
		this.orderEnterersLocation = orderEnterersLocation;
	}

	public void setPlacerOrderNumber(String placerOrderNumber) {
		this.placerOrderNumber = placerOrderNumber;
	}

	public void setReferringPhysician(String referringPhysician) {
		this.referringPhysician = referringPhysician;
	}

	/**
	 * Stores the given reference itself, so later changes to that object show through the getter.
	 */
	public void setReferringPhysicianIdentification(PersonIdentification referringPhysicianIdentification) {
		this.referringPhysicianIdentification = referringPhysicianIdentification;
	}

	public void setRequestingPhysician(String requestingPhysician) {
		this.requestingPhysician = requestingPhysician;
	}

	public void setRequestingPhysicianIdentification(PersonIdentification requestingPhysicianIdentification) {
		this.requestingPhysicianIdentification = requestingPhysicianIdentification;
	}

	public void setRequestingService(String requestingService) {
		this.requestingService = requestingService;
	}

}
