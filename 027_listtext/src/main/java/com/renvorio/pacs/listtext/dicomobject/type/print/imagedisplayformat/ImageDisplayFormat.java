/*
 * Base type for image display formats; its static get parses a DICOM display format string into
 * the matching subclass, or null when the type or its number count is not recognized.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;
import com.renvorio.pacs.tools.Pattern;

import org.apache.commons.lang3.ArrayUtils;

public abstract class ImageDisplayFormat implements DicomEnum {

	public static ImageDisplayFormat get(String id) {
	    int[] num;
		// The first part from Pattern.BACK_SLASH names the type and the second holds the
		// Pattern.COMMA-separated numbers; later parts are ignored.
		String[] parts = Pattern.BACK_SLASH.split(id);
        String type = parts[0];
        num = null;
        if (parts.length > 1) {
            String[] numberStrings = Pattern.COMMA.split(parts[1]);
            num = new int[numberStrings.length];
            for (int i = 0; i < numberStrings.length; i++) {
                // A non-numeric entry makes parseInt throw NumberFormatException.
                num[i] = Integer.parseInt(numberStrings[i]);
            }
        }
        // ArrayUtils.getLength counts a null array as 0, so a type given without numbers fails
        // these checks; e.g. STANDARD\2,3 yields StandardImageDisplayFormat(2, 3).
        if ("STANDARD".equals(type) && ArrayUtils.getLength(num) == 2) {
            return new StandardImageDisplayFormat(num[0], num[1]);
        } else if ("ROWS".equals(type) && ArrayUtils.getLength(num) > 0) {
            return new RowsImageDisplayFormat(num);
        } else if ("COL".equals(type) && ArrayUtils.getLength(num) > 0) {
            return new ColumnsImageDisplayFormat(num);
        } else if ("SLIDE".equals(type)) {
            return new SlideImageDisplayFormat();
        } else if ("SUPERSLIDE".equals(type)) {
            return new SuperSlideImageDisplayFormat();
        } else if ("CUSTOM".equals(type) && ArrayUtils.getLength(num) == 1) {
            return new CustomImageDisplayFormat(num[0]);
        }
        return null;
	}

}
