/*
 * Describes a BufferedImage's pixel layout as DICOM image attributes and turns any AWT Image into
 * a BufferedImage. readImageAttributes picks the sample count, bit depth and photometric
 * interpretation from the image type, falling back to the color space for other types.
 * toBufferedImage returns BufferedImages as they are and otherwise redraws the image through
 * toType into an RGB buffer.
 */
package com.renvorio.pacs.base.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.image.PhotometricInterpretation;

public class ImageUtils {

	/**
	 * Sets only size and pixel-format tags, with no pixel data, and every branch marks samples
	 * unsigned. Example: a TYPE_BYTE_GRAY image 512 wide and 256 high gives Rows 256, Columns 512,
	 * one 8-bit sample with HighBit 7, and MONOCHROME2.
	 */
	public static Attributes readImageAttributes(BufferedImage image) {
		Attributes attributes = new Attributes();
		attributes.setInt(Tag.Rows, VR.US, image.getHeight());
		attributes.setInt(Tag.Columns, VR.US, image.getWidth());

		switch (image.getType()) {
		// Three interleaved 8-bit channels, hence PlanarConfiguration 0, which is set only here
		// and in the RGB fallback.
		case BufferedImage.TYPE_INT_RGB:
			attributes.setInt(Tag.SamplesPerPixel, VR.US, 3);
			attributes.setInt(Tag.BitsAllocated, VR.US, 8);
			attributes.setInt(Tag.BitsStored, VR.US, 8);
			attributes.setInt(Tag.HighBit, VR.US, 7);
			attributes.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.RGB.name());
			attributes.setInt(Tag.PixelRepresentation, VR.US, 0);
			attributes.setInt(Tag.PlanarConfiguration, VR.US, 0);
			break;
		case BufferedImage.TYPE_BYTE_GRAY:
			attributes.setInt(Tag.SamplesPerPixel, VR.US, 1);
			attributes.setInt(Tag.BitsAllocated, VR.US, 8);
			attributes.setInt(Tag.BitsStored, VR.US, 8);
			attributes.setInt(Tag.HighBit, VR.US, 7);
			attributes.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.MONOCHROME2.name());
			attributes.setInt(Tag.PixelRepresentation, VR.US, 0);
			break;
		case BufferedImage.TYPE_USHORT_GRAY:
			attributes.setInt(Tag.SamplesPerPixel, VR.US, 1);
			attributes.setInt(Tag.BitsAllocated, VR.US, 16);
			attributes.setInt(Tag.BitsStored, VR.US, 16);
			attributes.setInt(Tag.HighBit, VR.US, 15);
			attributes.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.MONOCHROME2.name());
			attributes.setInt(Tag.PixelRepresentation, VR.US, 0);
			break;
		default:
			/*
			 * Gray images are recognized by their color space and sized by the
			 * first sample size; everything else is treated as 8 bit RGB.
			 */
		    if (image.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY) {
		    	attributes.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.MONOCHROME2.name());
		    	attributes.setInt(Tag.PixelRepresentation, VR.US, 0);
		    	attributes.setInt(Tag.SamplesPerPixel, VR.US, 1);
		    	// Example: 12-bit gray samples exceed 8, so 16 bits are allocated and stored with
		    	// HighBit 15; sizes up to 8 use 8 bits.
		    	if (image.getSampleModel().getSampleSize()[0] <= 8) {
		    		attributes.setInt(Tag.BitsAllocated, VR.US, 8);
		    		attributes.setInt(Tag.BitsStored, VR.US, 8);
		    		attributes.setInt(Tag.HighBit, VR.US, 7);
		    	} else {
					attributes.setInt(Tag.BitsAllocated, VR.US, 16);
					attributes.setInt(Tag.BitsStored, VR.US, 16);
					attributes.setInt(Tag.HighBit, VR.US, 15);
		    	}
		    } else {
				// Types with an alpha channel, such as TYPE_INT_ARGB, also land here and are
				// described with three samples, so alpha is not represented.
				attributes.setInt(Tag.SamplesPerPixel, VR.US, 3);
				attributes.setInt(Tag.BitsAllocated, VR.US, 8);
				attributes.setInt(Tag.BitsStored, VR.US, 8);
				attributes.setInt(Tag.HighBit, VR.US, 7);
				attributes.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.RGB.name());
				attributes.setInt(Tag.PixelRepresentation, VR.US, 0);
				attributes.setInt(Tag.PlanarConfiguration, VR.US, 0);
		    }
			break;
		}

		return attributes;
	}


	public static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			// The same instance is returned, not a copy, so changes to the result affect the
			// caller's image.
			return (BufferedImage)image;
		} else {
			return toType(image, BufferedImage.TYPE_INT_RGB);
		}
	}

	/**
	 * Sizes are read with a null observer. An image that is not yet loaded reports -1, and the
	 * BufferedImage constructor rejects non-positive sizes with an IllegalArgumentException.
	 */
	public static BufferedImage toType(Image image, int type) {
	    // Create a buffered image of the requested type
	    BufferedImage converted = new BufferedImage( image.getWidth(null), image.getHeight(null), type );

	    // Draw the image on to the buffered image
	    Graphics2D bGr = converted.createGraphics();
	    // Drawing converts the pixels to the target type; for TYPE_INT_RGB, which has no alpha,
	    // transparent areas keep the buffer's initial black.
	    bGr.drawImage(image, 0, 0, null);
	    // Releases the graphics context once drawing is done; the converted image stays usable
	    // afterwards.
	    bGr.dispose();

	    // Return the buffered image
	    return converted;
	}
}
