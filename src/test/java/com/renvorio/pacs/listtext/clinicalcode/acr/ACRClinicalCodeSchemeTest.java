/*
 * Exercises the ACR code scheme built by ACRClinicalCodeScheme. Its root holds ten groups, and
 * deeper codes hang below the code formed by their leading digits. findNodeForCode resolves a
 * plain id, a DICOM Code or an ACRCode to the same node. ACRCodeFactory also splits dotted
 * composite codes into an anatomy part and a pathology part.
 */
package com.renvorio.pacs.listtext.clinicalcode.acr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeNode;
import com.renvorio.pacs.listtext.clinicalcode.acr.code.ACRCodeFactory;

import org.junit.jupiter.api.Test;

/**
 * Browsing the ACR clinical code scheme: the anatomy tree and the look-up of codes in it.
 */
class ACRClinicalCodeSchemeTest {

	@Test
	void anatomyTreeHasTheMainGroupsAndNestsCodesByTheirDigits() {
		ACRClinicalCodeScheme scheme = new ACRClinicalCodeScheme();

		IClinicalCodeNode[] groups = scheme.getRootNode().getChildren();
		// Ten groups: the first has id 0, and the last sits at index 9.
		assertEquals(10, groups.length);
		assertEquals("0", groups[0].getCode().getId());
		assertEquals("Breast", groups[0].getCode().getDescription());
		assertEquals("Vascular and lymphatic system", groups[9].getCode().getDescription());

		// 1241 hangs under 124, which hangs under 12; each level up drops one trailing digit.
		ACRNode opticCanal = scheme.findNodeForCode("1241");
		assertEquals("Optic canal   exclude: anterior clinoid process (122.)", opticCanal.getCode().getDescription());
		assertEquals("124", opticCanal.getParent().getCode().getId());
		assertEquals("12", opticCanal.getParent().getParent().getCode().getId());
		assertFalse(opticCanal.hasChildren());
		// The node's own child count and the count of its tree-node view must agree.
		assertEquals(opticCanal.getChildCount(), opticCanal.getAsNode().getChildCount());
	}

	@Test
	void codesAreFoundByIdAndDicomCode() {
		ACRClinicalCodeScheme scheme = new ACRClinicalCodeScheme();

		// The node is found by the id 134 alone; the description passed here is ignored, and the
		// scheme's own description comes back.
		ACRNode temporalLobe = scheme.findNodeForCode(new Code("ACR", "134", "whatever"));
		assertEquals("Temporal lobe", temporalLobe.getCode().getDescription());
		assertSame(temporalLobe, scheme.findNodeForCode(ACRCodeFactory.createInstance("134")));
		assertEquals(new Code("ACR", "134", "Temporal lobe"), temporalLobe.getCode().getAsDicomCode());

		// Text that is no code and a dotted, UID-like string both give null rather than an
		// exception.
		assertNull(scheme.findNodeForCode("not a code"));
		assertNull(scheme.findNodeForCode("1.2.3"));
	}

	@Test
	void compositeCodesSplitIntoAnatomyAndPathology() {
		// 134.3 splits at the dot into anatomy 134, which takes its description from the scheme,
		// and pathology 3.
		ACRCode composite = ACRCodeFactory.createInstance("134.3");

		assertTrue(composite.isCompositeCode());
		assertEquals("134", composite.getAnatomyCode().getId());
		assertEquals("Temporal lobe", composite.getAnatomyCode().getDescription());
		assertTrue(composite.getPathologyCode().isPathologyCode());
		assertEquals("3", composite.getPathologyCode().getId());
	}
}
