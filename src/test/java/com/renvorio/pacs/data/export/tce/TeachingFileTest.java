/*
 * Registers a Basic Text SR information object in the test extension registry, so teaching files
 * can be written as SR datasets. One test builds an export teaching file with a title, an
 * abstract, an author and one CT image. It turns the file into an SR and reads it back through
 * fromDataset. Another test checks that a file with no images gives no SR. A third turns a query
 * instance with a text property and a reversed date range into query keys.
 */
package com.renvorio.pacs.data.export.tce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.export.tce.TeachingFile.ObjectReference;

import com.renvorio.pacs.config.TestExtensionRegistry;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectFactoryEclipseImpl;
import com.renvorio.pacs.listtext.dicomobject.iod.sr.StructuredReportInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.ObjectLevelEssentialTagsModule;
import com.renvorio.pacs.listtext.dicomobject.module.equipment.GeneralEquipmentModule;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.patient.PatientModule;
import com.renvorio.pacs.listtext.dicomobject.module.series.GeneralSeriesModule;
import com.renvorio.pacs.listtext.dicomobject.module.sr.SRDocumentContentModule;
import com.renvorio.pacs.listtext.dicomobject.module.sr.SRDocumentGeneralModule;
import com.renvorio.pacs.listtext.dicomobject.module.sr.SRDocumentSeriesModule;
import com.renvorio.pacs.listtext.dicomobject.module.study.GeneralStudyModule;
import com.renvorio.pacs.listtext.dicomobject.module.study.PatientStudyModule;

import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.DateRange;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Creating a teaching file: its properties and image references become a Basic Text SR, which
 * reads back into the same properties and references.
 */
class TeachingFileTest {

	/**
	 * The Basic Text SR information object as the program's plugin.xml registers it; the classes
	 * the registry loads by name are listed so that they are compiled.
	 */
	private static final Class<?>[] REGISTERED = { DicomInformationObjectFactoryEclipseImpl.class,
			StructuredReportInformationObject.class, SOPCommonModule.class, ObjectLevelEssentialTagsModule.class,
			PatientModule.class, GeneralStudyModule.class, PatientStudyModule.class, GeneralSeriesModule.class,
			GeneralEquipmentModule.class, SRDocumentSeriesModule.class, SRDocumentGeneralModule.class,
			SRDocumentContentModule.class };

	/**
	 * Starts at index 2 to skip the factory and the information object class, which are not
	 * modules. Each module is mandatory except ObjectLevelEssentialTagsModule and
	 * PatientStudyModule. For example, SOPCommonModule is written with mandatory="true" and
	 * PatientStudyModule with "false".
	 */
	@BeforeAll
	static void registerStructuredReport() throws Exception {
		StringBuilder modules = new StringBuilder();
		for (int i = 2; i < REGISTERED.length; i++) {
			modules.append("<module class=\"").append(REGISTERED[i].getName()).append("\" mandatory=\"")
					.append(REGISTERED[i] != ObjectLevelEssentialTagsModule.class && REGISTERED[i] != PatientStudyModule.class)
					.append("\"/>");
		}
		// The contribution declares the InformationObject extension point, then extends it with
		// the SR class for BasicTextSRStorage and the module list built above.
		TestExtensionRegistry.contribute("tce-test-sr",
				"<extension-point id=\"com.renvorio.pacs.listtext.dicomobject.iod.InformationObject\" name=\"InformationObject\"/>"
						+ "<extension point=\"com.renvorio.pacs.listtext.dicomobject.iod.InformationObject\">"
						+ "<informationObject class=\"" + StructuredReportInformationObject.class.getName() + "\">"
						+ "<dicom classUID=\"" + UID.BasicTextSRStorage + "\"/>" + modules
						+ "</informationObject></extension>");
	}

	/**
	 * The SR takes its patient and study from this referenced image, hence the later checks for
	 * study 1.2.3 and patient P1.
	 */
	private static Attributes image() {
		Attributes image = new Attributes();
		image.setString(Tag.SpecificCharacterSet, VR.CS, "ISO_IR 100");
		image.setString(Tag.PatientName, VR.PN, "Doe^Jane");
		image.setString(Tag.PatientID, VR.LO, "P1");
		image.setString(Tag.StudyInstanceUID, VR.UI, "1.2.3");
		image.setString(Tag.SeriesInstanceUID, VR.UI, "1.2.3.4");
		image.setString(Tag.SOPInstanceUID, VR.UI, "1.2.3.4.5");
		image.setString(Tag.SOPClassUID, VR.UI, UID.CTImageStorage);
		return image;
	}

	@Test
	void teachingFileBecomesStructuredReportAndReadsBack() {
		TeachingFile<Attributes> tf = TeachingFile.createExportInstance();
		tf.setValues(TeachingFileProperty.Title, "Pneumothorax");
		tf.setValues(TeachingFileProperty.Abstract, "Tension pneumothorax after trauma");
		tf.setValues(TeachingFileProperty.AuthorName, "Smith^Anna");
		tf.addReferencedObject(image());

		Attributes sr = tf.createSRTCEObject();

		assertEquals(UID.BasicTextSRStorage, sr.getString(Tag.SOPClassUID));
		assertEquals("SR", sr.getString(Tag.Modality));
		// The title is expected to reappear as the SR's series description.
		assertEquals("Pneumothorax", sr.getString(Tag.SeriesDescription));
		assertEquals("1.2.3", sr.getString(Tag.StudyInstanceUID));
		assertEquals("P1", sr.getString(Tag.PatientID));

		// With a null second argument, reading back gives references as ObjectReference rather
		// than as full datasets.
		TeachingFile<ObjectReference> read = TeachingFile.fromDataset(sr, null);
		assertEquals("Pneumothorax", read.getValue(TeachingFileProperty.Title));
		assertEquals("Tension pneumothorax after trauma", read.getValue(TeachingFileProperty.Abstract));
		List<ObjectReference> refs = read.getReferencedObjects();
		assertEquals(1, refs.size());
		// toAttribute turns the reference back into attributes that carry the referenced SOP
		// instance UID.
		assertEquals("1.2.3.4.5", refs.get(0).toAttribute().getString(Tag.SOPInstanceUID));
	}

	@Test
	void teachingFileWithoutImagesGivesNoReport() {
		TeachingFile<Attributes> tf = TeachingFile.createExportInstance();
		tf.setValues(TeachingFileProperty.Title, "Empty");

		// No referenced objects means createSRTCEObject returns null.
		assertNull(tf.createSRTCEObject());
	}

	@Test
	void queryMatchesTextAnywhereAndOrdersTheDateRange() {
		TeachingFile<ObjectReference> query = TeachingFile.createQueryInstance();
		query.setValues(TeachingFileProperty.Abstract, "pneumothorax");
		// The values are milliseconds since the epoch, so "later" is 100,000,000,000 ms after
		// "earlier". The "from" bound is deliberately set to the later date; the assertion expects
		// toQueryDataset to order the range so that start comes before end.
		Date later = new Date(1700000000000L);
		Date earlier = new Date(1600000000000L);
		query.putClientProperty(TeachingFile.ClientProperty.CONTENT_DATE_FROM, later);
		query.putClientProperty(TeachingFile.ClientProperty.CONTENT_DATE_UNTIL, earlier);

		Attributes keys = query.toQueryDataset();

		assertEquals(UID.BasicTextSRStorage, keys.getString(Tag.SOPClassUID));
		DateRange range = keys.getDateRange(Tag.ContentDate);
		assertTrue(range.getStartDate().before(range.getEndDate()));
		Attributes item = keys.getNestedDataset(Tag.ContentSequence);
		// The abstract becomes a TextValue in the first ContentSequence item, with a * wildcard on
		// each side so it matches anywhere in the text.
		assertEquals("*pneumothorax*", item.getString(Tag.TextValue));
	}
}
