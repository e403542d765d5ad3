/*
 * Builds icon images from DICOM pixel attributes: rows, columns, photometric interpretation and
 * pixel data, plus lookup tables for palette color. Both the sync and async paths of
 * AbstractIconInfo rebuild the image through toBufferedImage. RGB, PALETTE COLOR and MONOCHROME2
 * are handled; any other interpretation yields null.
 */
package com.renvorio.pacs.data.shared.icon.impl;

import com.renvorio.pacs.data.shared.icon.IIconProviderListener;
import com.renvorio.pacs.data.shared.icon.IconException;
import com.renvorio.pacs.data.shared.lut.ColorLookupTableSource;
import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.data.shared.lut.ILookupTable;
import com.renvorio.pacs.logging.ALogger;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ImagePixelIconInfo extends AbstractIconInfo {
	private final static ALogger LOGGER = ALogger.getLogger(ImagePixelIconInfo.class);
	/**
	 * Read on every build, so changes made after construction show up in later images.
	 */
	protected Attributes imagePixel;

	public ImagePixelIconInfo(final Attributes imagePixel) {
		this.imagePixel = imagePixel;
	}

	protected BufferedImage toBufferedImage() throws IconException {
		// A missing Rows or Columns attribute defaults to 0, which checkPixelData rejects before
		// any pixel is written.
		int rows = imagePixel.getInt(Tag.Rows, 0);
		int columns = imagePixel.getInt(Tag.Columns, 0);
		String photometricInterpretation = imagePixel.getString(Tag.PhotometricInterpretation, null);
		BufferedImage icon = null;
		int numPixels = rows * columns;
		byte[] rawData;
		try {
			rawData = imagePixel.getBytes(Tag.PixelData);
		} catch (IOException e) {
			throw new IconException(e);
		}
		if ("RGB".equals(photometricInterpretation)) {
			checkPixelData(rawData, rows, columns, 3);
			// Width is columns and height is rows; the int buffer holds one packed pixel per
			// element, row by row.
			icon = new BufferedImage(columns, rows, BufferedImage.TYPE_INT_RGB);
			int[] data = ((DataBufferInt) icon.getRaster().getDataBuffer()).getData();
			for (int i = 0; i < numPixels; i++) {
				// Samples are interleaved R, G, B per pixel; masking with 0xff undoes byte sign
				// extension. For example, bytes 0x12, 0x34 and 0x56 pack to 0x123456.
				data[i] = ((rawData[i * 3] & 0xff) << 16) + ((rawData[i * 3 + 1] & 0xff) << 8) + ((rawData[i * 3 + 2] & 0xff));
			}
		} else if ("PALETTE COLOR".equals(photometricInterpretation)) {
			checkPixelData(rawData, rows, columns, 1);
			icon = paintPaletteColorImage(rawData, rows, columns);
		} else if ("MONOCHROME2".equals(photometricInterpretation)) {
			checkPixelData(rawData, rows, columns, 1);
			icon = new BufferedImage(columns, rows, BufferedImage.TYPE_BYTE_GRAY);
			byte[] data = ((DataBufferByte) icon.getRaster().getDataBuffer()).getData();
			for (int i = 0; i < numPixels; i++) {
				// Each byte is taken as one 8-bit gray value; bytes beyond rows times columns are
				// ignored.
				data[i] = rawData[i];
			}
		}
		return icon;
	}

	private static void checkPixelData(byte[] rawData, int rows, int columns, int samplesPerPixel) throws IconException {
		// Computed in long so large sizes cannot overflow int: 50000 x 50000 x 3 is 7.5e9. A 64 x
		// 64 RGB icon needs at least 12288 bytes, and extra bytes are allowed.
		long required = (long) rows * columns * samplesPerPixel;
		if (rows <= 0 || columns <= 0 || rawData == null || rawData.length < required) {
			throw new IconException("Invalid icon pixel data");
		}
	}

	private BufferedImage paintPaletteColorImage(byte[] rawData, int rows, int columns) {
		BufferedImage icon;
		// Created before the LUT checks, so a missing or unsupported LUT returns an all-black
		// image rather than null.
		icon = new BufferedImage(columns, rows, BufferedImage.TYPE_INT_RGB);
		ColorLookupTableSource lut = new ColorLookupTableSource(imagePixel);
		ILookupTable redLUT = lut.getLookupTable(IColorLookupTableSource.Channel.Red);
		ILookupTable greenLUT = lut.getLookupTable(IColorLookupTableSource.Channel.Green);
		ILookupTable blueLUT = lut.getLookupTable(IColorLookupTableSource.Channel.Blue);
		int bitsStored = imagePixel.getInt(Tag.BitsStored, 0);
		if (redLUT != null && greenLUT != null && blueLUT != null) {
			if (bitsStored == 8) {
				boolean isSigned = imagePixel.getInt(Tag.PixelRepresentation, 0) == 1;
				// Each table is indexed below by unsigned byte values from 0 to 255.
				int[] red = redLUT.getFullLUT(bitsStored, isSigned);
				int[] green = greenLUT.getFullLUT(bitsStored, isSigned);
				int[] blue = blueLUT.getFullLUT(bitsStored, isSigned);
				int[] data = ((DataBufferInt) icon.getRaster().getDataBuffer()).getData();
				int numPixels = rows * columns;
				for (int i = 0; i < numPixels; i++) {
					// Each channel's table value is shifted into its byte of the packed RGB int.
					// For example, red 200, green 10 and blue 0 give 0xC80A00.
					data[i] = (red[rawData[i] & 0xff] << 16) + (green[rawData[i] & 0xff] << 8)
							+ (blue[rawData[i] & 0xff]);
				}
			} else {
				LOGGER.warn("Unsupported palette color LUT (expected bits stored = 8; was {})", bitsStored);
			}
		} else {
			LOGGER.warn("Missing palette color LUT");
		}
		return icon;
	}

	@Override
	protected BufferedImage getImageAsyncInt(IIconProviderListener l) throws IconException {
		return toBufferedImage();
	}

	@Override
	protected BufferedImage getImageInt() throws IconException {
		return toBufferedImage();
	}

	/**
	 * A separate no-argument method that does nothing; the inherited release(BufferedImage) still
	 * stores images in the shared cache.
	 */
	public void release() {

	}

	@Override
	public boolean isDefaultIcon() {
		// Always false, whatever the inherited isDefaultIcon field holds.
		return false;
	}

}
