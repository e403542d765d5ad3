package com.renvorio.pacs.impaxee.glue.dicomobjectrenderer;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Class to read standardized DICOM information for the purpose of image orientation
 */
public class OrientationReader {
    /**
     * Only for mammography: returns true when the Patient Orientation values contain "R", and null
     * for other modalities or when it is absent.
     */
    public static Boolean flipMappings(Attributes object) {
		String mod = object.getString(Tag.Modality);
		if(mod!= null && mod.equals("MG")){
			String[] lat = object.getStrings(Tag.PatientOrientation);
			if(lat == null)
				return null;
			String latAll = StringUtils.join(lat);
			return latAll.contains("R");
		}
		return null;
	}
}
