/*
 * Holds patient, study and series attributes for a proposed study and converts them to and from a
 * dcm4che Attributes dataset. create reads each field from a dataset, first unwrapping the nested
 * item under tag 0x213000A0 when that tag has a value. toDataset writes the fields back into a new
 * dataset through the inherited set helpers. Both methods use the same tag for each field, and
 * only the study instance UID is marked Mandatory when written.
 */
package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;

import java.util.Date;

import org.dcm4che3.data.Attributes;

public class ProposedStudy extends AbstractDatasetSource  {

    private String patientId;
    private String patientName;
    /**
     * Birth date and birth time are kept as separate Date values, each read through getDate from
     * its own tag.
     */
    private Date patientBirthdate;
    private Date patientBirthtime;
    private String patientSex;
    private String[] otherPatientIDs;
    private String[] otherPatientNames;
    
    private String patientAge;
    private String patientSize;
    private String patientWeight;
    private String ethnicGroup;
    private String occupation;
    private String addPatientHistory;
    private String patientComments;

    /**
     * Study-level fields. seriesNr sits among them but is read and written under a series tag.
     */
    private String studyId;
    private String seriesNr;
    private String studyInstanceUID;
    private Date studyDate;
    private Date studyTime;
    private String accessionNr;
    
    private String refPhysiciansName;
    private String studyDescription;
    private String nameOfPhysicianReadingStudy;
    private String admittingDiagnosisDescription;

	/**
	 * Builds a new dataset on each call, so the object can be written any number of times without
	 * sharing state between results.
	 */
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(patientId, ds, 0x00100020, Type.Optional);
		set(patientName, ds, 0x00100010, Type.Optional);
		set(patientBirthdate, ds, 0x00100030, Type.Optional);
		set(patientBirthtime, ds, 0x00100032, Type.Optional);
		set(patientSex, ds, 0x00100040, Type.Optional);

        set(patientAge, ds, 0x00101010, Type.Optional);
        set(patientSize, ds, 0x00101020, Type.Optional);
        set(patientWeight, ds, 0x00101030, Type.Optional);
        
        set(otherPatientIDs, ds, 0x00101000, Type.Optional);
        set(otherPatientNames, ds, 0x00101001, Type.Optional);

        set(patientComments, ds, 0x00104000, Type.Optional);

        set(addPatientHistory, ds, 0x001021B0, Type.Optional);
        set(ethnicGroup, ds, 0x00102160, Type.Optional);
        set(occupation, ds, 0x00102180, Type.Optional);

        set(studyInstanceUID, ds, 0x0020000D, Type.Mandatory);
        set(studyId, ds, 0x00200010, Type.Optional);
        set(studyDate, ds, 0x00080020, Type.Optional);
        set(studyTime, ds, 0x00080030, Type.Optional);
        set(accessionNr, ds, 0x00080050, Type.Optional);
        set(studyDescription, ds, 0x00081030, Type.Optional);
        set(refPhysiciansName, ds, 0x00080090, Type.Optional);
        set(nameOfPhysicianReadingStudy, ds, 0x00081060, Type.Optional);
        set(admittingDiagnosisDescription, ds, 0x00081080, Type.Optional);
        
        set(seriesNr, ds, 0x00200011, Type.Optional);
        
		return ds;
	}
	
	/**
	 * Returns null for a null dataset, so callers must check the result before use.
	 */
	public static ProposedStudy create(Attributes ds) {
		if (ds == null) {
			return null;
		}

        // values may be wrapped in a nested sequence item
        if (ds.containsValue(0x213000A0)) {
            // getNestedDataset takes the first item of the sequence and can return null, so the
            // null check is needed a second time after this.
            ds = ds.getNestedDataset(0x213000A0);
        }

		if (ds == null) {
			return null;
		}
		
		ProposedStudy pstudy = new ProposedStudy();
		
		// Each field is copied directly from the chosen dataset. A tag that is missing leaves its
		// field at whatever the getter returns for absent attributes.
		pstudy.patientId = ds.getString(0x00100020);
        pstudy.patientName = ds.getString(0x00100010);
        pstudy.otherPatientIDs = ds.getStrings(0x00101000);
        pstudy.otherPatientNames = ds.getStrings(0x00101001);

        pstudy.patientSex = ds.getString(0x00100040);
        pstudy.patientAge = ds.getString(0x00101010);
        pstudy.patientBirthdate = ds.getDate(0x00100030);
        pstudy.patientBirthtime = ds.getDate(0x00100032);
        pstudy.patientSize = ds.getString(0x00101020);
        pstudy.patientWeight = ds.getString(0x00101030);
        pstudy.patientComments = ds.getString(0x00104000);
        pstudy.addPatientHistory = ds.getString(0x001021B0);
        pstudy.ethnicGroup = ds.getString(0x00102160);
        pstudy.occupation = ds.getString(0x00102180);
		
 		// Read without any presence check, even though toDataset treats this tag as Mandatory.
 		pstudy.studyInstanceUID = ds.getString(0x0020000D);
		pstudy.studyId = ds.getString(0x00200010);
		pstudy.accessionNr = ds.getString(0x00080050);
        pstudy.studyDate = ds.getDate(0x00080020);
        pstudy.studyTime = ds.getDate(0x00080030);
        pstudy.studyDescription = ds.getString(0x00081030);
        pstudy.refPhysiciansName = ds.getString(0x00080090);
        pstudy.nameOfPhysicianReadingStudy = ds.getString(0x00081060);
        pstudy.admittingDiagnosisDescription = ds.getString(0x00081080);

        pstudy.seriesNr = ds.getString(0x00200011);
        
		return pstudy;		
		
	}
}
