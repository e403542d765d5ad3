/*
 * The '%imageno' placeholder inserts the instance number padded to four digits, and adds a
 * three-digit frame suffix for multi-frame objects.
 */
package com.renvorio.pacs.listtext.lta.util.pattern;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ImageNumberAttributesPattern extends IntAttributesPattern {

	/** Frame numbers are padded to at least 3 digits */
	private final ThreadLocal<NumberFormat> frameNumberFormat = new ThreadLocal<NumberFormat>() {
		@Override
		protected NumberFormat initialValue() {
			return new DecimalFormat("000"); //$NON-NLS-1$
		}
	};

	public ImageNumberAttributesPattern() {
		super("imageno", Tag.InstanceNumber, "0000"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	String getReplacementString(Attributes attrs, int frame) {
		String imageNumber = super.getReplacementString(attrs, frame);
		// A missing instance number returns null, so the superclass inserts the base name and no
		// frame suffix is added.
		if (imageNumber == null)
			return null;
		// A missing NumberOfFrames counts as one frame, which gives the plain number.
		int numberOfFrames = attrs.getInt(Tag.NumberOfFrames, 1);
		if (numberOfFrames == 1)
			return imageNumber;
		// For example, instance 7 with frame 2 of 10 frames gives "0007-002".
		StringBuilder sb = new StringBuilder();
		sb.append(imageNumber);
		sb.append('-');
		sb.append(frameNumberFormat.get().format(frame));
		return sb.toString();
	}
}
