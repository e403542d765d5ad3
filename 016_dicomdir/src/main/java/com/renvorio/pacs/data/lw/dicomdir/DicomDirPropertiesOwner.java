/*
 * Holds a DICOMDIR node's settings: the mandatory dicomdirURL and the optional read_dicom_files
 * flag, which defaults to true.
 */
package com.renvorio.pacs.data.lw.dicomdir;

import com.renvorio.pacs.data.shared.properties.AbstractPropertiesOwner;

import java.util.Properties;

public class DicomDirPropertiesOwner extends AbstractPropertiesOwner {

	public static final String READ_DICOM_FILES = "read_dicom_files";
	public static final String DICOM_DIR_URL = "dicomdirURL";

	public DicomDirPropertiesOwner(Properties defProperties) {
		super(defProperties);
	}
	
	public String getDicomDirURL() {
		return properties.getProperty(DICOM_DIR_URL);
	}

	/**
	 * A present value is parsed with Boolean.parseBoolean, so only "true" in any letter case gives
	 * true and anything else, even an empty string, gives false. The default of true applies only
	 * when the key is absent.
	 */
	public boolean isReadingDicomFiles() {
		if (properties.containsKey(READ_DICOM_FILES))
			return Boolean.parseBoolean(properties.getProperty(READ_DICOM_FILES));
		return getDefaultReadDicomFiles();
	}
	
	@Override
	public String[] getMandatoryPropertyList() {
		return new String[] { DICOM_DIR_URL };
	}

	@Override
	public String[] getOptionalPropertyList() {
		return new String[] { READ_DICOM_FILES };
	}

	@Override
	public String[] getValuesForProperty(String property) {
		// booleanValues is inherited; every other property gets null.
		if (property.equals(READ_DICOM_FILES))
			return booleanValues;
		return null;
	}

	private boolean getDefaultReadDicomFiles() {
		return true;
	}
	
	@Override
	public String getDefaultValue(String property) {
		if (property.equals(READ_DICOM_FILES))
			return Boolean.toString(getDefaultReadDicomFiles());
		return null;
	}

}
