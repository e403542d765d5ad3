/*
 * Builds a SoftcopyPresentationStateInformationObject and adds image references under series UIDs.
 * It checks that toDataset writes one Referenced Series Sequence item per series, and that
 * PresentationStateRelationshipModule reads these back. A second test sets the SOP class through
 * the SOP Common module and checks when the object reports a forced indexed color LUT.
 */
package com.renvorio.pacs.listtext.dicomobject.iod.ps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateRelationshipModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ReferencedSeries;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.Test;

/**
 * A presentation state collects image references per series and writes them as Referenced Series
 * Sequence, which reads back to the same references.
 */
class SoftcopyPresentationStateInformationObjectTest {

	/**
	 * A frame of 0 leaves the reference without a frame, so it covers the whole image; a positive
	 * value is the one-based frame number.
	 */
	private static ReferencedImage image(String uid, int frame) {
		ReferencedImage ri = new ReferencedImage();
		ri.setSOPClassUID("1.2.840.10008.5.1.4.1.1.4");
		ri.setSOPInstanceUID(uid);
		if (frame > 0)
			ri.setFrame(frame);
		return ri;
	}

	@Test
	void referencesAreGroupedBySeriesAndReadBack() {
		SoftcopyPresentationStateInformationObject ps = new SoftcopyPresentationStateInformationObject();
		// Two images go under series 9.1 and one under 9.2, so two series items are expected, the
		// first holding two image references.
		ps.addReference("9.1", image("1.1", 0));
		ps.addReference("9.1", image("1.2", 2));
		ps.addReference("9.2", image("1.3", 0));
		Attributes ds = ps.toDataset();

		Sequence series = ds.getSequence(Tag.ReferencedSeriesSequence);
		assertEquals(2, series.size());
		assertEquals(2, series.get(0).getSequence(Tag.ReferencedImageSequence).size());

		PresentationStateRelationshipModule read = new PresentationStateRelationshipModule();
		read.readFrom(ds);
		ReferencedSeries first = read.getPresentationStateRelationship().referencedSeries().get(0);
		assertEquals("9.1", first.getSeriesInstanceUID());
		// Frame 2 was set and hasFrame takes a zero-based index, so index 1 is true and index 0 is
		// false.
		assertTrue(first.referencedImages().get("1.2").hasFrame(1));
		assertFalse(first.referencedImages().get("1.2").hasFrame(0));
	}

	@Test
	void pseudoColorStateForcesIndexedColorLut() {
		SoftcopyPresentationStateInformationObject ps = new SoftcopyPresentationStateInformationObject();
		// The changed module is set back with setModule before the flag is read.
		SOPCommonModule sop = ps.getModuleCreate(SOPCommonModule.class);
		sop.setSOPClassUID("1.2.840.10008.5.1.4.1.1.11.1");
		ps.setModule(sop);
		// With this SOP class the flag starts false and then follows the setter.
		assertFalse(ps.isForcedIndexedColorLUT());
		ps.setForceIndexedColorLUT(true);
		assertTrue(ps.isForcedIndexedColorLUT());

		SoftcopyPresentationStateInformationObject pseudo = new SoftcopyPresentationStateInformationObject();
		SOPCommonModule sop2 = pseudo.getModuleCreate(SOPCommonModule.class);
		sop2.setSOPClassUID("1.2.840.10008.5.1.4.1.1.11.3");
		pseudo.setModule(sop2);
		// With the other SOP class the object reports the flag as true without the setter ever
		// being called.
		assertTrue(pseudo.isForcedIndexedColorLUT());
	}
}
