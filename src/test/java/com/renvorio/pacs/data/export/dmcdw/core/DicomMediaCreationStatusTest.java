/*
 * Checks how DicomMediaCreationStatus reads a media creation status dataset: the failure
 * attributes of a failed instance, and an empty media file set list.
 */
package com.renvorio.pacs.data.export.dmcdw.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

class DicomMediaCreationStatusTest {

	@Test
	void aFailedInstanceGivesItsFailureAttributesNotItsFailureReason() {
		Attributes failed = new Attributes();
		// A failure reason is present so the test can show that getAttributes returns the
		// attribute tags and not this value.
		failed.setInt(Tag.FailureReason, VR.US, 0x0110);
		// (0010,0010) and (0010,0020), little endian
		failed.setBytes(Tag.FailureAttributes, VR.AT, new byte[] { 0x10, 0, 0x10, 0, 0x10, 0, 0x20, 0 });
		Attributes status = new Attributes();
		// The failed instance is the single item of the Failed SOP Sequence, read back as index 0.
		status.newSequence(Tag.FailedSOPSequence, 1).add(failed);

		int[] attributes = new DicomMediaCreationStatus(status).getFailedInstances().get(0).getAttributes();

		// Each AT value is a 2-byte group and a 2-byte element, both little endian, so the eight
		// bytes decode into these two tags.
		assertArrayEquals(new int[] { Tag.PatientName, Tag.PatientID }, attributes);
	}

	@Test
	void aStatusWithNoMediaCreatedYetHasNoCreatedMediaFileSets() {
		// An empty dataset has no media file set items, so the list is empty rather than null.
		assertTrue(new DicomMediaCreationStatus(new Attributes()).getCreatedMediaFileSets().isEmpty());
	}
}
