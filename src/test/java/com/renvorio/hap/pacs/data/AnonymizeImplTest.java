/*
 * Tests run AnonymizeImpl over synthetic image attribute sets built by image(). Each anonymizer is
 * set up through prepareProcessing with a Properties object that holds either a REPLACEMENT or
 * only a CONDITIONAL_REPLACEMENT entry. process changes each dataset in place, and the tests then
 * inspect that dataset. Where one anonymizer handles several objects in a row, recoded UIDs and
 * patient numbering carry over from one call to the next, so the order of the process calls
 * matters.
 */
package com.renvorio.hap.pacs.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * Anonymised export with the basic profile: replaced patient, removed and dummy attributes,
 * UIDs recoded the same way for all objects of a patient, private text removed.
 */
class AnonymizeImplTest {

	/**
	 * Builds one image with identifying attributes for the profile to act on. The series UID is
	 * the study UID with .1 appended. Two private attributes under creator ACME 1.0 hold a text
	 * and a number, so the test can tell what happens to each kind.
	 */
	private static Attributes image(String patientID, String studyUID, String iuid) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.7");
		ds.setString(Tag.SOPInstanceUID, VR.UI, iuid);
		ds.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
		ds.setString(Tag.SeriesInstanceUID, VR.UI, studyUID + ".1");
		ds.setString(Tag.PatientName, VR.PN, "Doe^John");
		ds.setString(Tag.PatientID, VR.LO, patientID);
		ds.setString(Tag.PatientBirthDate, VR.DA, "19700101");
		ds.setString(Tag.OtherPatientIDs, VR.LO, "OTHER");
		ds.setString(Tag.InstitutionName, VR.LO, "General Hospital");
		ds.setString(Tag.OperatorsName, VR.PN, "Smith^Ann");
		ds.setString(Tag.StudyDescription, VR.LO, "Chest");
		ds.setString(Tag.AccessionNumber, VR.SH, "ACC1");
		ds.setString("ACME 1.0", 0x00091010, VR.LO, "secret text");
		ds.setInt("ACME 1.0", 0x00091011, VR.US, 7);
		return ds;
	}

	/**
	 * prepareProcessing reads the REPLACEMENT entry from the properties and must run before
	 * process; here the replacement supplies only patient name and ID.
	 */
	private static AnonymizeImpl anonymizer() {
		Attributes replacement = new Attributes();
		replacement.setString(Tag.PatientName, VR.PN, "Anon^Patient");
		replacement.setString(Tag.PatientID, VR.LO, "ANON");
		Properties props = new Properties();
		props.put(AnonymizeImpl.REPLACEMENT, replacement);
		AnonymizeImpl anonymizer = new AnonymizeImpl();
		anonymizer.prepareProcessing(props);
		return anonymizer;
	}

	@Test
	void anonymisesWithTheBasicProfile() {
		AnonymizeImpl anonymizer = anonymizer();
		assertTrue(anonymizer.shouldProcess());
		Attributes first = image("PID1", "1.2.3", "1.2.3.1.1");
		// Same patient and study but a different instance UID, so the pair shows which recoded
		// UIDs are shared and which stay distinct.
		Attributes second = image("PID1", "1.2.3", "1.2.3.1.2");
		anonymizer.process(first);
		anonymizer.process(second);

		assertEquals("Anon^Patient", first.getString(Tag.PatientName));
		assertEquals("ANON", first.getString(Tag.PatientID));
		assertFalse(first.contains(Tag.OtherPatientIDs));
		assertFalse(first.contains(Tag.StudyDescription));
		// The default of an empty string lets the accession number pass whether it is kept empty
		// or removed.
		assertEquals("", first.getString(Tag.AccessionNumber, ""));
		assertEquals("Anonymous^Person", first.getString(Tag.OperatorsName));
		assertNotEquals("General Hospital", first.getString(Tag.InstitutionName));
		// PatientIdentityRemoved and the de-identification method sequence are not in the input,
		// so process must add them.
		assertEquals("YES", first.getString(Tag.PatientIdentityRemoved));
		Sequence methods = first.getSequence(Tag.DeidentificationMethodCodeSequence);
		assertEquals("113100", methods.get(0).getString(Tag.CodeValue));

		// UIDs are new, and the same original UID gives the same new UID
		assertNotEquals("1.2.3", first.getString(Tag.StudyInstanceUID));
		assertEquals(first.getString(Tag.StudyInstanceUID), second.getString(Tag.StudyInstanceUID));
		assertNotEquals(first.getString(Tag.SOPInstanceUID), second.getString(Tag.SOPInstanceUID));

		// private text is removed, private numbers kept
		assertFalse(first.contains("ACME 1.0", 0x00091010));
		// getInt falls back to 0 when the attribute is gone, so reading 7 proves the number
		// survived.
		assertEquals(7, first.getInt("ACME 1.0", 0x00091011, 0));
	}

	@Test
	void givesEachFurtherPatientItsOwnNumber() {
		AnonymizeImpl anonymizer = anonymizer();
		Attributes first = image("PID1", "1.2.3", "1.2.3.1.1");
		Attributes other = image("PID2", "1.2.4", "1.2.4.1.1");
		anonymizer.process(first);
		// The first patient keeps the replacement ID unchanged, and the second distinct original
		// patient ID gets a suffix, giving ANON and then ANON_1.
		anonymizer.process(other);
		assertEquals("ANON", first.getString(Tag.PatientID));
		assertEquals("ANON_1", other.getString(Tag.PatientID));
	}

	@Test
	void anonymisesWithOnlyAConditionalReplacement() {
		Attributes conditional = new Attributes();
		conditional.setString(Tag.InstitutionName, VR.LO, "Anon Hospital");
		Properties props = new Properties();
		props.put(AnonymizeImpl.CONDITIONAL_REPLACEMENT, conditional);
		AnonymizeImpl anonymizer = new AnonymizeImpl();
		anonymizer.prepareProcessing(props);
		Attributes ds = image("PID1", "1.2.3", "1.2.3.1.1");
		anonymizer.process(ds);
		// Without a REPLACEMENT entry the patient ID is still expected to change, while the
		// conditional set supplies the institution name.
		assertNotEquals("PID1", ds.getString(Tag.PatientID));
		assertEquals("Anon Hospital", ds.getString(Tag.InstitutionName));
	}

	@Test
	void shiftsADateTimeAttributeAsDateTime() {
		Attributes ds = image("PID1", "1.2.3", "1.2.3.1.1");
		ds.setString(Tag.AcquisitionDateTime, VR.DT, "20200102030405");
		anonymizer().process(ds);
		assertEquals(VR.DT, ds.getVR(Tag.AcquisitionDateTime));
		assertNotEquals("20200102030405", ds.getString(Tag.AcquisitionDateTime));
		// Checks that shifting did not create an attribute with tag 0.
		assertFalse(ds.contains(0));
	}
}
