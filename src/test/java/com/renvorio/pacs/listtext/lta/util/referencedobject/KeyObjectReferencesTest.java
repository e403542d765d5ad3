package com.renvorio.pacs.listtext.lta.util.referencedobject;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.dicom.DicomTestPeers;

import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Resolving key objects: which kind of key object (of interest, for printing, quality issue, ...) an
 * object is, told by its document title and its title modifier, as the load and print paths choose
 * the key objects to follow.
 */
class KeyObjectReferencesTest {

	/**
	 * SOP Class UID of the Key Object Selection Document; every key object here carries it with
	 * modality KO.
	 */
	private static final String KO_CLASS = "1.2.840.10008.5.1.4.1.1.88.59";

	/** The modalities and SOP class types are read from the program's settings once. */
	@BeforeAll
	static void programSettings() throws Exception {
		// Must run before the first key object is matched, since the modalities and SOP class
		// types are read only once.
		DicomTestPeers.register();
	}

	@AfterAll
	static void forgetSettings() throws Exception {
		// Drops the settings registered here so that later test classes start without them.
		DicomTestPeers.forgetConfigurationSources();
	}

	/**
	 * One coded entry (value, scheme, meaning), used both for the document title and for the title
	 * modifier.
	 */
	private static Attributes code(String value, String scheme, String meaning) {
		Attributes code = new Attributes();
		code.setString(Tag.CodeValue, VR.SH, value);
		code.setString(Tag.CodingSchemeDesignator, VR.SH, scheme);
		code.setString(Tag.CodeMeaning, VR.LO, meaning);
		return code;
	}

	/**
	 * The document title is the single item of the Concept Name Code Sequence, in the DCM scheme.
	 */
	private static Attributes keyObject(String titleValue, String titleMeaning) {
		Attributes ko = new Attributes();
		ko.setString(Tag.SOPClassUID, VR.UI, KO_CLASS);
		ko.setString(Tag.Modality, VR.CS, "KO");
		ko.newSequence(Tag.ConceptNameCodeSequence, 1).add(code(titleValue, "DCM", titleMeaning));
		return ko;
	}

	@Test
	void keyObjectKindFollowsTitleAndModifier() {
		Attributes ofInterest = keyObject("113000", "Of Interest");
		assertTrue(ReferencedObjectUtilities.matches(ofInterest, List.of(ReferringObjectType.OF_INTEREST)));
		// A list of types matches when any one of its entries matches; ALL_KO takes every key
		// object.
		assertTrue(ReferencedObjectUtilities.matches(ofInterest, List.of(ReferringObjectType.FOR_PRINTING, ReferringObjectType.ALL_KO)));
		assertFalse(ReferencedObjectUtilities.matches(ofInterest, List.of(ReferringObjectType.FOR_PRINTING)));
		// A key object never matches a presentation state type.
		assertFalse(ReferencedObjectUtilities.matches(ofInterest, List.of(ReferringObjectType.PRESENTATION_STATE)));
		// no types accept everything
		assertTrue(ReferencedObjectUtilities.matches(ofInterest, null));

		// a quality issue without modifier is each kind of quality issue; a modifier (a CODE item
		// of the content) picks one
		Attributes qualityIssue = keyObject("113010", "Quality Issue");
		assertTrue(ReferringObjectTypeCode.QUALITY_ISSUE_MOTION_BLUR.match(qualityIssue));
		Attributes modifier = new Attributes();
		// Only a content item of value type CODE, named 113011, is read as the modifier; its value
		// sits in the Concept Code Sequence.
		modifier.setString(Tag.ValueType, VR.CS, "CODE");
		modifier.newSequence(Tag.ConceptNameCodeSequence, 1).add(code("113011", "DCM", "Document Title Modifier"));
		modifier.newSequence(Tag.ConceptCodeSequence, 1).add(code("111210", "DCM", "Motion blur"));
		qualityIssue.newSequence(Tag.ContentSequence, 1).add(modifier);
		assertTrue(ReferringObjectTypeCode.QUALITY_ISSUE_MOTION_BLUR.match(qualityIssue));
		assertFalse(ReferringObjectTypeCode.QUALITY_ISSUE_DOUBLE_EXPOSURE.match(qualityIssue));
		// The general quality issue type still matches a key object that has a modifier; the
		// rejected-for-quality type is a different title and does not.
		assertTrue(ReferencedObjectUtilities.matches(qualityIssue, List.of(ReferringObjectType.QUALITY_ISSUE)));
		assertFalse(ReferencedObjectUtilities.matches(qualityIssue, List.of(ReferringObjectType.REJECTED_FOR_QUALITY_REASONS)));
	}
}
