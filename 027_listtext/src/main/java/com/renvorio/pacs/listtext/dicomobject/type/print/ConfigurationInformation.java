package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Configuration Information (2010,0150): printer specific text that the print SCP interprets
 * (for example a LUT or gamma setting), kept as given.
 */
public class ConfigurationInformation implements DicomEnum {

	private final String dicomId;

	private ConfigurationInformation(String id) {
		this.dicomId = id;
	}

	/**
	 * Returns null for null.
	 */
	public static ConfigurationInformation create(String id) {
		// Because null never reaches the constructor, dicomId is never null.
		if (id == null)
			return null;
		return new ConfigurationInformation(id);
	}

	public String dicom() {
		return dicomId;
	}

	@Override
	public boolean equals(Object o) {
		// Exact, case-sensitive comparison of the text; no null check is needed since dicomId is
		// never null.
		return o instanceof ConfigurationInformation && dicomId.equals(((ConfigurationInformation) o).dicomId);
	}

	@Override
	public int hashCode() {
		return dicomId.hashCode();
	}

	@Override
	public String toString() {
		return dicomId;
	}
}
