/*
 * Round-trips presentation state modules through dcm4che Attributes. Each module writes with
 * writeTo and is rebuilt by readFrom on a fresh instance, after containsModule confirms the
 * dataset holds it. The tests cover Softcopy VOI LUT windows with per-frame references and the
 * merging rules of ReferencedImage.addReference. They also cover overlay activation, overlay
 * planes in repeating groups, blending items and the entry-count check of a modality LUT.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * GSPS modules written to and read back from a dataset: VOI LUT windows, per-frame image
 * references and overlay activation.
 */
class PresentationStateModulesTest {

	@Test
	void softcopyVoiLutRoundTripKeepsWindowsAndFrameReferences() {
		SoftcopyVOILUTModule module = new SoftcopyVOILUTModule();
		SoftcopyVOILUT lut = new SoftcopyVOILUT();
		// Two windows, center 40 with width 80 and center 400 with width 2000; the single-value
		// getters below return the first of them.
		lut.setVOILUT(VOILUT.create(new double[] { 40, 400 }, new double[] { 80, 2000 }, new String[] { "BRAIN", "BONE" },
				VOILUTFunction.Linear));
		ReferencedImage ri = new ReferencedImage();
		ri.setSOPClassUID("1.2.840.10008.5.1.4.1.1.2");
		ri.setSOPInstanceUID("1.2.3.4");
		ri.setFrame(2);
		// addReference puts the image into the LUT's map, keyed by the instance UID 1.2.3.4.
		ReferencedImage.addReference(lut.referencedImages(), ri);
		module.softcopyVOILUTs().add(lut);

		Attributes ds = new Attributes();
		module.writeTo(ds);
		SoftcopyVOILUTModule read = new SoftcopyVOILUTModule();
		assertTrue(read.containsModule(ds));
		read.readFrom(ds);

		SoftcopyVOILUT back = read.softcopyVOILUTs().get(0);
		assertEquals(40.0, back.getVOILUT().getWindowCenter());
		assertEquals(80.0, back.getVOILUT().getWindowWidth());
		assertArrayEquals(new String[] { "BRAIN", "BONE" }, back.getVOILUT().getWindowExplanations());
		assertEquals(VOILUTFunction.Linear, back.getVOILUT().getVoiLutFunction());
		// The whole VOI LUT, with all its windows and its function, compares equal after the round
		// trip.
		assertEquals(lut.getVOILUT(), back.getVOILUT());
		ReferencedImage backRef = back.referencedImages().get("1.2.3.4");
		// frame numbers are 1-based in the dataset, hasFrame takes a 0-based index
		assertTrue(backRef.hasFrame(1));
		assertFalse(backRef.hasFrame(0));
	}

	@Test
	void voiLutWithoutWindowOrTableIsNull() {
		Attributes ds = new Attributes();
		ds.setString(Tag.WindowCenter, VR.DS, "40");
		// A window center alone makes no window, and there is no LUT table either, so no VOI LUT
		// is made.
		assertNull(VOILUT.create(ds));
		// A null dataset also yields null rather than an exception.
		assertNull(VOILUT.create((Attributes) null));
	}

	@Test
	void addReferenceJoinsFramesAndAllFramesWins() {
		java.util.Map<String, ReferencedImage> map = new java.util.LinkedHashMap<>();
		ReferencedImage a = new ReferencedImage();
		a.setSOPInstanceUID("1.2");
		a.setFrame(3);
		ReferencedImage b = new ReferencedImage();
		b.setSOPInstanceUID("1.2");
		b.setFrame(1);
		ReferencedImage.addReference(map, a);
		ReferencedImage.addReference(map, b);
		// Frames 3 and 1 for the same instance are joined into one reference, with the frames in
		// ascending order.
		assertArrayEquals(new int[] { 1, 3 }, map.get("1.2").getFrames());

		ReferencedImage all = new ReferencedImage();
		all.setSOPInstanceUID("1.2");
		// A reference without frames stands for the whole image and replaces the joined frame
		// list.
		ReferencedImage.addReference(map, all);
		assertFalse(map.get("1.2").hasFramesSpecified());
		// With no frames specified, any frame index counts as referenced, 7 here.
		assertTrue(map.get("1.2").hasFrame(7));
	}

	@Test
	void overlayActivationLayersAreKeptPerGroup() {
		OverlayCurveActivationModule module = new OverlayCurveActivationModule();
		// 0x6002 is the second overlay group, after 0x6000.
		module.setOverlayActivationLayer(0x6002, "LAYER1");
		Attributes ds = new Attributes();
		module.writeTo(ds);
		// Tags are group << 16 | element, so adding 0x00020000 moves the base tag from group
		// 0x6000 to group 0x6002.
		assertEquals("LAYER1", ds.getString(Tag.OverlayActivationLayer + 0x00020000));

		OverlayCurveActivationModule read = new OverlayCurveActivationModule();
		assertTrue(read.containsModule(ds));
		read.readFrom(ds);
		assertEquals("LAYER1", read.getOverlayActivationLayer(0x6002));
		// Group 0x6000 was never set, so it reads as null.
		assertNull(read.getOverlayActivationLayer(0x6000));
	}

	@Test
	void overlayPlaneIsReadFromItsGroupWithGroupNumber() {
		Attributes ds = new Attributes();
		// Adding 0x00040000 to a group-0x6000 tag gives the same element in group 0x6004.
		int g = 0x00040000; // group 6004
		ds.setInt(Tag.OverlayRows + g, VR.US, 16);
		ds.setInt(Tag.OverlayColumns + g, VR.US, 32);
		ds.setString(Tag.OverlayType + g, VR.CS, "G");
		ds.setInt(Tag.OverlayOrigin + g, VR.SS, 1, 1);
		ds.setInt(Tag.OverlayBitsAllocated + g, VR.US, 1);
		ds.setInt(Tag.OverlayBitPosition + g, VR.US, 0);
		assertTrue(OverlayPlaneModule.hasOverlays(ds));

		OverlayPlaneModule module = new OverlayPlaneModule();
		module.readFrom(ds);
		assertEquals(1, module.overlayPlanes().size());
		OverlayPlane plane = module.overlayPlanes().get(0);
		assertEquals(0x6004, plane.getGroupTag());
		assertEquals(16, plane.getOverlayRows());
		assertEquals(32, plane.getOverlayColumns());
		// Neither the number of frames nor the image frame origin is in the dataset, and both come
		// back as 1.
		assertEquals(1, plane.getNumberOfFramesInOverlay());
		assertEquals(Integer.valueOf(1), plane.getImageFrameOrigin());

		// written again into the first group
		Attributes out = plane.writeToGroup(0);
		// Written into group index 0, the tags are the plain group-0x6000 ones, so the base tag
		// constants read them back.
		assertEquals("G", out.getString(Tag.OverlayType));
		assertNotNull(out.getInts(Tag.OverlayOrigin));
	}

	@Test
	void blendingItemsAreReadFromTheBlendingSequence() {
		Attributes item = new Attributes();
		item.setString(Tag.BlendingPosition, VR.CS, "SUPERIMPOSED");
		item.setString(Tag.StudyInstanceUID, VR.UI, "1.2.3");
		Attributes ds = new Attributes();
		ds.newSequence(Tag.BlendingSequence, 1).add(item);
		// Relative opacity is set on the dataset beside the sequence, not inside the item.
		ds.setFloat(Tag.RelativeOpacity, VR.FL, 0.5f);

		PresentationStateBlendingModule module = new PresentationStateBlendingModule();
		// With the blending sequence present, the module is reported, and its one item is read
		// back.
		assertTrue(module.containsModule(ds));
		module.readFrom(ds);
		assertEquals(1, module.blendings().size());
		assertEquals("SUPERIMPOSED", module.blendings().get(0).getBlendingPosition());
	}

	@Test
	void modalityLutIsCheckedByItsNumberOfEntries() {
		// signed 12-bit data: 4096 entries, the first mapped to -2048 (written as US 63488)
		Attributes lut = new Attributes();
		// The descriptor holds the entry count, the first mapped value and the bits per entry.
		// 4096 entries of 16 bits need 8192 bytes of LUT data, and 63488 is 65536 - 2048, the
		// unsigned form of -2048.
		lut.setInt(Tag.LUTDescriptor, VR.US, 4096, 63488, 16);
		lut.setBytes(Tag.LUTData, VR.OW, new byte[8192]);
		Attributes ds = new Attributes();
		ds.setInt(Tag.BitsStored, VR.US, 12);
		ds.newSequence(Tag.ModalityLUTSequence, 1).add(lut);
		assertNotNull(ModalityLUT.create(ds));

		// more entries than 12 stored bits can address
		lut.setInt(Tag.LUTDescriptor, VR.US, 8192, 0, 16);
		// 12 stored bits address 2^12 = 4096 values, so a descriptor of 8192 entries fails the
		// check and create returns null.
		assertNull(ModalityLUT.create(ds));
	}
}
