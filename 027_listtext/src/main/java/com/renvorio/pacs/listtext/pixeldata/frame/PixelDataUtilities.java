/*
 * Builds image pixel descriptions (ImagePixel) for grayscale and palette-color images, turns raw
 * arrays or buffered images into pixel data frames, and encodes pixel data into an ImagePixel for
 * a transfer syntax. The BufferedImage paths first map the descriptor's bits allocated and samples
 * per pixel to an AWT image type through getBufferedImageType, convert the image if its type
 * differs, then use the raster's backing array. Encoding looks up an encoder by transfer syntax
 * UID from one shared factory and stores the result as a fragment or as the whole pixel data,
 * depending on whether that encoder is encapsulated.
 */
package com.renvorio.pacs.listtext.pixeldata.frame;

import com.renvorio.pacs.base.util.ImageUtils;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;
import com.renvorio.pacs.data.shared.pixel.PixelDataFrameUtilities;
import com.renvorio.pacs.data.shared.pixel.encoder.IPixelDataEncoder;
import com.renvorio.pacs.data.shared.pixel.encoder.PixelDataEncoderFactory;
import com.renvorio.pacs.listtext.dicomobject.module.image.ImagePixel;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;

public class PixelDataUtilities {

	/**
	 * Shared by both encodePixelData overloads that take a transfer syntax UID.
	 */
	private static PixelDataEncoderFactory encoder = PixelDataEncoderFactory.getInstance();

	/**
	 * Samples always occupy 16 bits and the high bit is bits - 1, so bits = 12 gives high bit 11;
	 * signed selects pixel representation 1, unsigned 0.
	 */
	public static IPixelDataFrame<?> createShortGrayPixelDataFrame(int width, int height, int bits, boolean signed, short[] data) {
		ImagePixel ip = new ImagePixel();
		ip.setPhotometricInterpretation(PhotometricInterpretation.Monochrome);
		ip.setSamplesPerPixel(1);
		ip.setBitsAllocated(16);
		ip.setBitsStored(bits);
		ip.setHighBit(bits - 1);
		ip.setColumns(width);
		ip.setRows(height);
		ip.setPixelRepresentation(signed ? 1 : 0);
		return PixelDataFrameUtilities.createPixelDataFrame(ip.toDataset(), data);
	}

	public static ImagePixel createGrayImagePixel(int width, int height, int bits, boolean signed) {
		// A negative bit count falls back to 16, so -1 yields bits stored 16 and high bit 15.
		if(bits < 0) bits = 16;
		
		ImagePixel ip = new ImagePixel();
		ip.setPhotometricInterpretation(PhotometricInterpretation.Monochrome);
		ip.setSamplesPerPixel(1);
		ip.setBitsAllocated(16);
		ip.setBitsStored(bits);
		ip.setHighBit(bits - 1);
		ip.setColumns(width);
		ip.setRows(height);
		ip.setPixelRepresentation(signed ? 1 : 0);
		return ip;
	}

	/**
	 * The same lutData descriptor is set for all three channels, and lut must hold at least three
	 * arrays: index 0 red, 1 green, 2 blue, each stored as segmented palette data.
	 */
	public static ImagePixel createIndexedImagePixel(int width, int height, int bits, boolean signed, int[] lutData, byte[][] lut) {
		if(bits < 0) bits = 16;
		
		ImagePixel ip = new ImagePixel();
		ip.setPhotometricInterpretation(PhotometricInterpretation.IndexedColor);

		ip.setRedPaletteColorLookupTableDescriptor(lutData);
		ip.setGreenPaletteColorLookupTableDescriptor(lutData);
		ip.setBluePaletteColorLookupTableDescriptor(lutData);
		
		ip.setSegmentedRedPaletteColorLookupTableData(lut[0]);
		ip.setSegmentedGreenPaletteColorLookupTableData(lut[1]);
		ip.setSegmentedBluePaletteColorLookupTableData(lut[2]);
		
		ip.setSmallestImagePixelValue(0);
		ip.setLargestImagePixelValue(0);
		
		ip.setSamplesPerPixel(1);
		ip.setBitsAllocated(16);
		ip.setBitsStored(bits);
		ip.setHighBit(bits - 1);
		ip.setColumns(width);
		ip.setRows(height);
		ip.setPixelRepresentation(signed ? 1 : 0);
		ip.setPlanarConfiguration(0);
		return ip;
	}

	public static IPixelDataFrame<?> createPixelDataFrame(ImagePixel ip, Object data) {
		return PixelDataFrameUtilities.createPixelDataFrame(ip.toDataset(), data);
	}

	/**
	 * Returns null when the image type after any conversion is none of the three supported types.
	 */
	public static IPixelDataFrame<?> createPixelDataFrame(ImagePixel ip, BufferedImage bi) {
		int biType = getBufferedImageType(ip);
		if (bi.getType() != biType) {
			bi = ImageUtils.toType(bi, biType);
		}
		switch (bi.getType()) {
			case BufferedImage.TYPE_INT_RGB:
				// Packed RGB pixels are handed over as the int array backing the raster.
				return PixelDataFrameUtilities.createPixelDataFrame(ip.toDataset(), ((DataBufferInt) bi.getRaster().getDataBuffer()).getData());
			case BufferedImage.TYPE_BYTE_GRAY:
				return PixelDataFrameUtilities.createPixelDataFrame(ip.toDataset(), ((DataBufferByte) bi.getRaster().getDataBuffer()).getData());
			case BufferedImage.TYPE_USHORT_GRAY:
				return PixelDataFrameUtilities.createPixelDataFrame(ip.toDataset(), ((DataBufferUShort) bi.getRaster().getDataBuffer()).getData());
			default:
				return null;
		}
	}

	/**
	 * Same type mapping and conversion as createPixelDataFrame, but returns the raw backing array:
	 * int[] for packed RGB, byte[] for 8-bit gray, short[] for 16-bit gray, or null.
	 */
	public static Object getPixelData(ImagePixel ip, BufferedImage bi) {
		int biType = getBufferedImageType(ip);
		if (bi.getType() != biType) {
			bi = ImageUtils.toType(bi, biType);
		}
		switch (bi.getType()) {
			case BufferedImage.TYPE_INT_RGB:
				return ((DataBufferInt) bi.getRaster().getDataBuffer()).getData();
			case BufferedImage.TYPE_BYTE_GRAY:
				return ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
			case BufferedImage.TYPE_USHORT_GRAY:
				return ((DataBufferUShort) bi.getRaster().getDataBuffer()).getData();
			default:
				return null;
		}
	}

	/**
	 * Conditions are tested in order: 8 bits with one sample gives TYPE_BYTE_GRAY, 16 bits with
	 * one sample gives TYPE_USHORT_GRAY, 8 bits with three samples gives TYPE_INT_RGB, and 16 bits
	 * with three samples gives -1.
	 */
	public static int getBufferedImageType(ImagePixel ip) {
		int bitsAllocated = ip.getBitsAllocated();
		int samplesPerPixel = ip.getSamplesPerPixel();
		if (bitsAllocated <= 8 && samplesPerPixel == 1) {
			return BufferedImage.TYPE_BYTE_GRAY;
		} else if (bitsAllocated <= 16 && samplesPerPixel == 1) {
			return BufferedImage.TYPE_USHORT_GRAY;
		} else if (bitsAllocated <= 8 && samplesPerPixel == 3) {
			return BufferedImage.TYPE_INT_RGB;
		} else {
			return -1;
		}
	}

	public static ImagePixel createImagePixel(BufferedImage bi, String transferSyntaxUID, int storedBits) throws PixelDataException {
		ImagePixel ip = ImagePixel.create(bi);
		// Bits stored overrides the value ImagePixel.create set, and must be in place before the
		// pixel data is pulled and encoded.
		ip.setBitsStored(storedBits);
		ip.setHighBit(storedBits - 1);
		Object data = getPixelData(ip, bi);
		encodePixelData(ip, data, transferSyntaxUID);
		return ip;
	}

	public static ImagePixel createImagePixel(IPixelDataFrame<?> pdf, String transferSyntaxUID) throws PixelDataException {
		// Builds the new ImagePixel from the frame's descriptor, then encodes the frame's samples
		// into it.
		ImagePixel ip = new ImagePixel(pdf.getImagePixel());
		encodePixelData(ip, pdf, transferSyntaxUID);
		return ip;
	}

	public static void encodePixelData(ImagePixel ip, Object data, IPixelDataEncoder pde) throws PixelDataException {
		byte[] encdata = pde.encode(ip.imagePixel(), data);
		// An encapsulated encoder appends one fragment per call, so repeated calls collect several
		// fragments; otherwise setPixelData replaces any earlier data.
		if (pde.isEncapsulated()) {
			ip.pixelDataFragments().add(encdata);
		} else {
			ip.setPixelData(encdata);
		}
	}

	public static void encodePixelData(ImagePixel ip, Object data, String transferSyntaxUID) throws PixelDataException {
		IPixelDataEncoder pde = encoder.createPixelDataEncoder(transferSyntaxUID);
		encodePixelData(ip, data, pde);
	}

	public static void encodePixelData(ImagePixel ip, IPixelDataFrame<?> pdf, IPixelDataEncoder pde) throws PixelDataException {
		// Try-with-resources closes the accessor after encoding, even when encode throws.
		try (IPixelAccessor<?> pa = pdf.getPixelAccessor()) {
			byte[] data = pde.encode(ip.imagePixel(), pa.getData());
			if (pde.isEncapsulated()) {
				ip.pixelDataFragments().add(data);
			} else {
				ip.setPixelData(data);
			}
		}
	}

	public static void encodePixelData(ImagePixel ip, IPixelDataFrame<?> pdf, String transferSyntaxUID) throws PixelDataException {
		IPixelDataEncoder pde = encoder.createPixelDataEncoder(transferSyntaxUID);
		encodePixelData(ip, pdf, pde);
	}
}
