/*
 * Fills a KeyObjectData with a title, a description, two referenced CT images and their evidence,
 * then writes it into a KeyObjectSelectionDocumentInformationObject and on into a dataset. It then
 * rebuilds a KeyObject from that dataset. The read side must create the SR document content module
 * and the key object document module from the dataset before KeyObject is built on them. The test
 * checks the content, the frame numbers and the evidence tree after the round trip.
 */
package com.renvorio.pacs.listtext.dicomobject.iod.sr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.dicomobject.general.SOPInstanceReference;
import com.renvorio.pacs.listtext.dicomobject.module.ko.KeyObjectDocumentModule;
import com.renvorio.pacs.listtext.dicomobject.module.sr.SRDocumentContentModule;
import com.renvorio.pacs.listtext.dicomobject.sr.content.SRReferencedImage;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.Test;

/**
 * A key object for key images: content and evidence written into a KO document, through its
 * dataset, and read back.
 */
class KeyObjectTest {

	/**
	 * The CT image storage SOP class UID, used for every reference here.
	 */
	private static final String CT = "1.2.840.10008.5.1.4.1.1.2";

	@Test
	void keyImagesSurviveTheDatasetRoundTrip() {
		KeyObjectData data = new KeyObjectData();
		Code title = new Code("DCM", "113000", "Of Interest");
		data.setDocumentTitle(title);
		data.setDescription("two key images");
		// 1.1 refers to frame 2 only; 1.2 has no frame list and so refers to the whole image.
		data.referencedImages().add(new SRReferencedImage(CT, "1.1", new int[] { 2 }));
		data.referencedImages().add(new SRReferencedImage(CT, "1.2", null));
		// 8.1 comes back below as the study UID of the evidence.
		data.addCurrentEvidenceReference(CT, "1.1", "9.1", "8.1");
		data.addCurrentEvidenceReference(CT, "1.2", "9.1", "8.1");
		// listed once only
		data.addCurrentEvidenceReference(CT, "1.2", "9.1", "8.1");

		KeyObjectSelectionDocumentInformationObject kosdio = new KeyObjectSelectionDocumentInformationObject();
		data.toKeyObjectSelectionDocumentInformationObject(kosdio);
		Attributes ds = kosdio.toDataset();
		// The document root is a CONTAINER whose concept name is the title code 113000.
		assertEquals("CONTAINER", ds.getString(Tag.ValueType));
		assertEquals("113000", ds.getNestedDataset(Tag.ConceptNameCodeSequence).getString(Tag.CodeValue));
		assertEquals(3, ds.getSequence(Tag.ContentSequence).size());

		KeyObjectSelectionDocumentInformationObject read = new KeyObjectSelectionDocumentInformationObject();
		// Both modules must be read from the dataset before KeyObject is constructed over the
		// object.
		read.getModuleCreate(SRDocumentContentModule.class, ds);
		read.getModuleCreate(KeyObjectDocumentModule.class, ds);
		KeyObject ko = new KeyObject(read);
		assertEquals(title, ko.getDocumentTitle());
		assertEquals("two key images", ko.getDescription());
		assertEquals(2, ko.referencedImages().size());
		assertEquals("1.1", ko.referencedImages().get(0).getSOPInstanceUID());
		// The frame list of 1.1 survives the round trip as {2}.
		assertArrayEquals(new int[] { 2 }, ko.referencedImages().get(0).getReferencedFrameNumbers());
		SOPInstanceReference study = read.getModule(KeyObjectDocumentModule.class).currentRequestedProcedureEvidences().get(0);
		assertEquals("8.1", study.getStudyInstanceUID());
		// The duplicate reference to 1.2 was merged, so the series holds two instances rather than
		// three.
		assertEquals(2, study.referencedSeries().get(0).referencedSOP().size());
	}
}
