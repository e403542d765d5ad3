/*
 * Describes image pixel data with ImagePixel.create from a BufferedImage, writes it with
 * toDataset, and rebuilds it with ImagePixel.create from the dataset. The boolean on the read side
 * decides whether pixel data is loaded. Native data is kept as one byte array, encapsulated data
 * as a list of fragments.
 */
package com.renvorio.pacs.listtext.dicomobject.module.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;

import java.awt.image.BufferedImage;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * The Image Pixel module of a secondary capture or print image: described from a buffered image,
 * written with native or encapsulated pixel data and read back.
 */
class ImagePixelTest {

	@Test
	void grayImageWithNativePixelData() {
		// 4 x 2 pixels of 16-bit gray: 8 pixels at 2 bytes each make the 16 bytes set below.
		ImagePixel ip = ImagePixel.create(new BufferedImage(4, 2, BufferedImage.TYPE_USHORT_GRAY));
		// Bits stored is narrowed to 12, while bits allocated stays 16.
		ip.setBitsStored(12);
		ip.setPixelData(new byte[16]);
		Attributes ds = ip.toDataset();
		assertEquals("MONOCHROME2", ds.getString(Tag.PhotometricInterpretation));
		assertEquals(16, ds.getInt(Tag.BitsAllocated, 0));

		ImagePixel back = ImagePixel.create(ds, true);
		assertEquals(PhotometricInterpretation.Monochrome, back.getPhotometricInterpretation());
		assertEquals(4, back.getColumns());
		assertEquals(12, back.getBitsStored());
		assertEquals(16, back.getPixelData().length);
		// Read with false, the same dataset yields no pixel data.
		assertNull(ImagePixel.create(ds, false).getPixelData());
	}

	@Test
	void encapsulatedFramesGetAnOffsetTable() {
		ImagePixel ip = ImagePixel.create(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB));
		ip.pixelDataFragments().add(new byte[] { 1, 2 });
		Attributes ds = ip.toDataset();
		assertEquals(3, ds.getInt(Tag.SamplesPerPixel, 0));
		Fragments frags = (Fragments) ds.getValue(Tag.PixelData);
		// One fragment was added, yet two items are written, because the offset table comes first.
		assertEquals(2, frags.size());

		ImagePixel back = ImagePixel.create(ds, true);
		// Reading back drops the offset table and leaves the single fragment.
		assertEquals(1, back.pixelDataFragments().size());
		assertArrayEquals(new byte[] { 1, 2 }, back.pixelDataFragments().get(0));
	}

	@Test
	void encapsulatedPixelDataIsOB() {
		ImagePixel ip = ImagePixel.create(new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_GRAY));
		ip.pixelDataFragments().add(new byte[] { 1, 2 });
		// Even for 8-bit gray, encapsulated pixel data gets VR OB.
		assertEquals(VR.OB, ip.toDataset().getVR(Tag.PixelData));
	}
}
