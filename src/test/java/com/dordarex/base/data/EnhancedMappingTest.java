/*
 * Tests EnhancedMapping lookups on a hand-built multi-frame dataset. One helper builds a pixel
 * measures item and another wraps an item in a one-item sequence under a macro tag, forming a
 * functional group. The tests hand getDicomElement a lambda that calls findSequence with or
 * without a per-frame group and check which dataset it returns; a second test checks which SOP
 * class UIDs count as multi-frame and which tags have a mapping.
 */
package com.dordarex.base.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * Image information of enhanced multi-frame objects: a tag is read from the functional group
 * that holds it, per frame first, then shared.
 */
class EnhancedMappingTest {

	private static Attributes pixelMeasures(double spacing) {
		Attributes measures = new Attributes();
		// Spacing is given twice, for rows and columns; the fixed thickness of 3.0 means two
		// groups differ only in spacing.
		measures.setDouble(Tag.PixelSpacing, VR.DS, spacing, spacing);
		measures.setDouble(Tag.SliceThickness, VR.DS, 3.0);
		return measures;
	}

	private static Attributes group(Attributes macroItem, int macroTag) {
		Attributes group = new Attributes();
		group.newSequence(macroTag, 1).add(macroItem);
		return group;
	}

	@Test
	void perFrameGroupWinsOverSharedGroup() {
		Attributes dataset = new Attributes();
		// The shared group holds 0.8 and the frame group 0.5, so the value read back shows which
		// group answered.
		dataset.newSequence(Tag.SharedFunctionalGroupsSequence, 1).add(group(pixelMeasures(0.8), Tag.PixelMeasuresSequence));
		dataset.setString(Tag.Modality, VR.CS, "CT");
		Attributes frame = group(pixelMeasures(0.5), Tag.PixelMeasuresSequence);

		Attributes found = EnhancedMapping.getDicomElement(dataset, Tag.PixelSpacing,
				sequenceTag -> EnhancedMapping.findSequence(sequenceTag, dataset, frame));
		assertEquals(0.5, found.getDouble(Tag.PixelSpacing, 0), 1e-9);

		Attributes shared = EnhancedMapping.getDicomElement(dataset, Tag.PixelSpacing,
				sequenceTag -> EnhancedMapping.findSequence(sequenceTag, dataset, null));
		assertEquals(0.8, shared.getDouble(Tag.PixelSpacing, 0), 1e-9);

		// a tag outside the functional groups comes from the dataset itself
		assertSame(dataset, EnhancedMapping.getDicomElement(dataset, Tag.Modality,
				sequenceTag -> EnhancedMapping.findSequence(sequenceTag, dataset, frame)));
		// a tag held nowhere gives no dataset
		assertNull(EnhancedMapping.getDicomElement(dataset, Tag.WindowCenter,
				sequenceTag -> EnhancedMapping.findSequence(sequenceTag, dataset, frame)));
	}

	@Test
	void enhancedSopClassesAreMultiFrame() {
		// Enhanced CT and MR count as multi-frame, plain CT does not, and a null UID yields false
		// rather than an exception.
		assertTrue(EnhancedMapping.isMultiframeSOPClass("1.2.840.10008.5.1.4.1.1.2.1")); // Enhanced CT
		assertTrue(EnhancedMapping.isMultiframeSOPClass("1.2.840.10008.5.1.4.1.1.4.1")); // Enhanced MR
		assertFalse(EnhancedMapping.isMultiframeSOPClass("1.2.840.10008.5.1.4.1.1.2")); // CT
		assertFalse(EnhancedMapping.isMultiframeSOPClass(null));
		// Pixel spacing has a mapping to a functional group macro while the patient name has none.
		assertTrue(EnhancedMapping.hasMappingFor(Tag.PixelSpacing));
		assertFalse(EnhancedMapping.hasMappingFor(Tag.PatientName));
	}
}
