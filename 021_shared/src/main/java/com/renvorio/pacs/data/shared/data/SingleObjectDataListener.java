/*
 * Keeps the header dataset reported for the one SOP instance UID given to the constructor and
 * ignores other instances; getDataset returns null until that dataset arrives.
 */
package com.renvorio.pacs.data.shared.data;

import org.dcm4che3.data.Attributes;

public class SingleObjectDataListener extends DicomDataListenerAdapter {

	private String sopInstanceUID;
	private Attributes dataset;

	public SingleObjectDataListener(String sopInstanceUID) {
		this.sopInstanceUID = sopInstanceUID;
	}

	@Override
	public void dicomDataAvailable(String instanceUID, Attributes completeDataset, boolean pixelDataAvailable) {
		if (instanceUID.equals(sopInstanceUID))
			dataset = completeDataset;
	}

	public Attributes getDataset() {
		return dataset;
	}

}
