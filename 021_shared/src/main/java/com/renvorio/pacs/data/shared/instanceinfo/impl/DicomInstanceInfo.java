package com.renvorio.pacs.data.shared.instanceinfo.impl;

import com.renvorio.pacs.data.shared.instanceinfo.AbstractInstanceInfo;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;

/**
 * Instance info for instances to be retrieved from a DICOM server
 */
public class DicomInstanceInfo extends AbstractInstanceInfo {

	public static final IInstanceInfo INSTANCE = new DicomInstanceInfo();

	@Override
	public String getType() {
		// The type is a literal here, unlike sibling classes with a TYPE constant.
		return "DICOM";
	}

}
