/*
 * Derives the DICOM attributes that describe an image's pixels (size, samples per pixel, bit
 * depths, photometric interpretation, unsigned pixel representation) from a Java AWT
 * BufferedImage. No pixel data is copied. Three buffered image types map to fixed values. Any
 * other type is classified only by whether its colour space is grey.
 */
package com.renvorio.pacs.data.shared.util;

import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class ImageUtils {

	/**
	 * Returns a new Attributes holding only these descriptive tags. Every branch sets
	 * PixelRepresentation to 0, so samples are always described as unsigned.
	 */
	public static Attributes readImageAttributes(BufferedImage image) {
		Attributes attributes = new Attributes();

		attributes.setInt(Tag.Rows, VR.US, new int[] { image.getHeight() });
		attributes.setInt(Tag.Columns, VR.US, new int[] { image.getWidth() });

		switch (image.getType()) {
		// TYPE_INT_RGB packs three 8-bit channels into each int, so it becomes three 8-bit samples
		// per pixel.
		case BufferedImage.TYPE_INT_RGB:
			attributes.setInt(Tag.SamplesPerPixel, VR.US, new int[] { 3 });
			attributes.setInt(Tag.BitsAllocated, VR.US, new int[] { 8 });
			attributes.setInt(Tag.BitsStored, VR.US, new int[] { 8 });
			// In every branch HighBit is BitsStored minus one, e.g. 8 stored bits give high bit 7
			// and 16 give 15.
			attributes.setInt(Tag.HighBit, VR.US, new int[] { 7 });
			attributes.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.RGBColor.dicom());
			attributes.setInt(Tag.PixelRepresentation, VR.US, new int[] { 0 });
			// Only the colour branches set PlanarConfiguration, because it applies only when there
			// is more than one sample per pixel; 0 means the samples are interleaved per pixel.
			attributes.setInt(Tag.PlanarConfiguration, VR.US, new int[] { 0 });
			break;

		// A 16-bit unsigned grey raster is described as one 16-bit monochrome sample.
		case BufferedImage.TYPE_USHORT_GRAY:
			attributes.setInt(Tag.SamplesPerPixel, VR.US, new int[] { 1 });
			attributes.setInt(Tag.BitsAllocated, VR.US, new int[] { 16 });
			attributes.setInt(Tag.BitsStored, VR.US, new int[] { 16 });
			attributes.setInt(Tag.HighBit, VR.US, new int[] { 15 });
			attributes.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.Monochrome.dicom());
			attributes.setInt(Tag.PixelRepresentation, VR.US, new int[] { 0 });
			break;

		case BufferedImage.TYPE_BYTE_GRAY:
			attributes.setInt(Tag.SamplesPerPixel, VR.US, new int[] { 1 });
			attributes.setInt(Tag.BitsAllocated, VR.US, new int[] { 8 });
			attributes.setInt(Tag.BitsStored, VR.US, new int[] { 8 });
			attributes.setInt(Tag.HighBit, VR.US, new int[] { 7 });
			attributes.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.Monochrome.dicom());
			attributes.setInt(Tag.PixelRepresentation, VR.US, new int[] { 0 });
			break;

		default:
			// The colour space decides the branch: a grey space gives one monochrome sample, and
			// any other space is described as 8-bit RGB.
			boolean isGrey = image.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY;

			if (isGrey) {
				attributes.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.Monochrome.dicom());
				attributes.setInt(Tag.PixelRepresentation, VR.US, new int[] { 0 });
				attributes.setInt(Tag.SamplesPerPixel, VR.US, new int[] { 1 });
				// The first band's sample size picks the depth. Up to 8 bits is described as 8
				// (e.g. a 4-bit grey image), and anything larger as 16 (e.g. 12 bits becomes 16).
				if (image.getSampleModel().getSampleSize()[0] <= 8) {
					attributes.setInt(Tag.BitsStored, VR.US, new int[] { 8 });
					attributes.setInt(Tag.BitsAllocated, VR.US, new int[] { 8 });
					attributes.setInt(Tag.HighBit, VR.US, new int[] { 7 });
				} else {
					attributes.setInt(Tag.BitsStored, VR.US, new int[] { 16 });
					attributes.setInt(Tag.BitsAllocated, VR.US, new int[] { 16 });
					attributes.setInt(Tag.HighBit, VR.US, new int[] { 15 });
				}
			} else {
				attributes.setInt(Tag.SamplesPerPixel, VR.US, new int[] { 3 });
				attributes.setInt(Tag.BitsAllocated, VR.US, new int[] { 8 });
				attributes.setInt(Tag.BitsStored, VR.US, new int[] { 8 });
				attributes.setInt(Tag.HighBit, VR.US, new int[] { 7 });
				attributes.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.RGBColor.dicom());
				attributes.setInt(Tag.PixelRepresentation, VR.US, new int[] { 0 });
				attributes.setInt(Tag.PlanarConfiguration, VR.US, new int[] { 0 });
			}
		}
		return attributes;
	}
}
