/*
 * Represents a modality performed procedure step as a normalized DICOM object made of the six
 * modules listed in one static array. A caller builds it empty, which assigns a SOP class UID and
 * a new instance UID, or from a received dataset. init then caches the modules in fields. The
 * three get...DicomObject methods turn that state into datasets for DICOM N-CREATE and N-SET
 * requests, and into an N-GET attribute list made of empty attributes chosen by flags.
 */
package com.renvorio.pacs.listtext.dicomobject.mwl;

import com.renvorio.pacs.listtext.dicomobject.NormalizedInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.BillingAndMaterialManagementCodeModule;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.ImageAcquisitionResultsModule;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.PerformedProcedureStepInformationModule;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.PerformedProcedureStepRelationshipModule;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.RadiationDoseModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;

public class MPPS extends NormalizedInformationObject {
	
	/**
	 * This one array is shared by every instance and handed to the superclass to declare which
	 * modules the object contains.
	 */
	private static Class[] classes = new Class[] {SOPCommonModule.class, PerformedProcedureStepRelationshipModule.class, PerformedProcedureStepInformationModule.class, ImageAcquisitionResultsModule.class, RadiationDoseModule.class, BillingAndMaterialManagementCodeModule.class};
	
	private PerformedProcedureStepInformationModule information;
	private PerformedProcedureStepRelationshipModule relationship;
	private ImageAcquisitionResultsModule results;
	private RadiationDoseModule radiationDose;
	private BillingAndMaterialManagementCodeModule billing;
	
	public MPPS() {
		super(classes);
		// Each instance built this way gets its own newly generated SOP instance UID.
		setSOPClassUID("1.2.840.10008.3.1.2.3.3");
		setSOPInstanceUID(UIDUtils.createUID());        
	}
	
	/**
	 * Builds from an existing dataset and sets neither UID here, unlike the no-argument
	 * constructor.
	 */
	public MPPS(Attributes dataset) {
		super(classes, dataset);
	}

	@Override
	protected void init(boolean initialize) {
		super.init(initialize);
		information = getModule(PerformedProcedureStepInformationModule.class);
		relationship = getModule(PerformedProcedureStepRelationshipModule.class);
		results = getModule(ImageAcquisitionResultsModule.class);
		radiationDose = getModule(RadiationDoseModule.class);
		billing = getModule(BillingAndMaterialManagementCodeModule.class);
	}
	
	/**
	 * Writes SOP common data first, then the N-CREATE form of the information, relationship and
	 * results modules, then the dose and billing modules. A new Attributes is built on each call,
	 * so calls do not share one dataset.
	 */
	public Attributes getNCreateDicomObject() {
		Attributes ds = new Attributes();
		sopCommon.writeTo(ds);
		information.writeToNCreate(ds);
		relationship.writeToNCreate(ds);
		results.writeToNCreate(ds);
		radiationDose.writeTo(ds);
		billing.writeTo(ds);
		return ds;
	}

	/**
	 * Uses the same order as N-CREATE, but leaves out the relationship module and uses the N-SET
	 * form of the information and results modules. Dose and billing are written the same way in
	 * both.
	 */
	public Attributes getNSetDicomObject() {
		Attributes ds = new Attributes();
		sopCommon.writeTo(ds);
		information.writeToNSet(ds);
		results.writeToNSet(ds);
		radiationDose.writeTo(ds);
		billing.writeTo(ds);
		return ds;
	}

	/**
	 * The radiationDose and billing parameters shadow the module fields of the same names, so
	 * inside this method those names mean the flags; reaching the fields needs this.
	 */
	public Attributes getNGetDicomObject(boolean procedureStep,
			boolean radiationDose, boolean billing) {
		// Each requested group adds attributes that have a tag and VR but no value, which in an
		// N-GET request name what should be returned. With all three flags false, the dataset
		// comes back empty. For example, procedureStep alone yields 27 empty attributes.
		Attributes ds = new Attributes();
		if (procedureStep) {
			ds.setNull(Tag.ScheduledStepAttributesSequence, VR.SQ);
			ds.setNull(Tag.PatientName, VR.PN);
			ds.setNull(Tag.PatientID, VR.LO);
			ds.setNull(Tag.IssuerOfPatientID, VR.LO);
			ds.setNull(Tag.PatientBirthDate, VR.DA);
			ds.setNull(Tag.PatientSex, VR.CS);
			ds.setNull(Tag.ReferencedPatientSequence, VR.SQ);
			ds.setNull(Tag.AdmissionID, VR.LO);
			ds.setNull(Tag.IssuerOfAdmissionID, VR.LO);
			ds.setNull(Tag.PerformedStationAETitle, VR.AE);
			ds.setNull(Tag.PerformedStationName, VR.SH);
			ds.setNull(Tag.PerformedLocation, VR.SH);
			ds.setNull(Tag.PerformedProcedureStepStartDate, VR.DA);
			ds.setNull(Tag.PerformedProcedureStepStartTime, VR.TM);
			ds.setNull(Tag.PerformedProcedureStepEndDate, VR.DA);
			ds.setNull(Tag.PerformedProcedureStepEndTime, VR.TM);
			ds.setNull(Tag.PerformedProcedureStepStatus, VR.CS);
			ds.setNull(Tag.PerformedProcedureStepDescription, VR.LO);
			ds.setNull(Tag.PerformedProcedureStepID, VR.SH);
			ds.setNull(Tag.PerformedProcedureTypeDescription, VR.LO);
			ds.setNull(Tag.ProcedureCodeSequence, VR.SQ);
			ds.setNull(Tag.CommentsOnThePerformedProcedureStep, VR.ST);
			ds.setNull(Tag.PerformedProcedureStepDiscontinuationReasonCodeSequence, VR.SQ);
			ds.setNull(Tag.PerformedSeriesSequence, VR.SQ);
			ds.setNull(Tag.Modality, VR.CS);
			ds.setNull(Tag.StudyID, VR.SH);
			ds.setNull(Tag.PerformedProtocolCodeSequence, VR.SQ);
		}
		// The dose group adds 11 empty attributes and the billing group adds 3. The groups are
		// independent, so any mix of flags can be combined.
		if (radiationDose) {
			ds.setNull(Tag.AnatomicStructureSpaceOrRegionSequence, VR.SQ);
			ds.setNull(Tag.TotalNumberOfExposures, VR.US);
			ds.setNull(Tag.TotalTimeOfFluoroscopy, VR.US);
			ds.setNull(Tag.DistanceSourceToDetector, VR.DS);
			ds.setNull(Tag.DistanceSourceToEntrance, VR.DS);
			ds.setNull(Tag.EntranceDose, VR.US);
			ds.setNull(Tag.EntranceDoseInmGy, VR.DS);
			ds.setNull(Tag.ExposedArea, VR.US);
			ds.setNull(Tag.ImageAndFluoroscopyAreaDoseProduct, VR.DS);
			ds.setNull(Tag.CommentsOnRadiationDose, VR.ST);
			ds.setNull(Tag.ExposureDoseSequence, VR.SQ);
		}
		if (billing) {
			ds.setNull(Tag.BillingProcedureStepSequence, VR.SQ);
			ds.setNull(Tag.FilmConsumptionSequence, VR.SQ);
			ds.setNull(Tag.BillingSuppliesAndDevicesSequence, VR.SQ);
		}
		return ds;
	}

	public BillingAndMaterialManagementCodeModule getBilling() {
		return billing;
	}

	public PerformedProcedureStepInformationModule getInformation() {
		return information;
	}

	public RadiationDoseModule getRadiationDose() {
		return radiationDose;
	}

	public PerformedProcedureStepRelationshipModule getRelationship() {
		return relationship;
	}

	public ImageAcquisitionResultsModule getResults() {
		return results;
	}
}
