/*
 * Empty base listener: a subclass overrides only the callbacks it needs and inherits do-nothing
 * bodies for the rest.
 */
package com.renvorio.pacs.data.shared.data;

import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;

import org.dcm4che3.data.Attributes;

/**
 * {@link IDicomDataListener} that ignores every callback; extend it and override the callbacks
 * of interest.
 */
public class DicomDataListenerAdapter implements IDicomDataListener {

	/**
	 * From DatasetDicomDataReader, the dataset arrives without Pixel Data, and the flag tells
	 * whether frames follow.
	 */
	@Override
	public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean pixelDataAvailable) {
	}

	@Override
	public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelData, int frameNumber) {
	}

	@Override
	public void postPixelDicomDataAvailable(String instanceUID, Attributes postPixelDataDataset) {
	}

	@Override
	public void pixelDataError(String instanceUID, int frameNumber, String message, Throwable cause) {
	}

	@Override
	public void dicomDataError(String instanceUID, String message, Throwable cause) {
	}

	/**
	 * DatasetDicomDataReader calls this last for each instance, with Success or Failed, even after
	 * an error.
	 */
	@Override
	public void dicomDataFinished(String instanceUID, IDicomDataListener.Status status, Attributes postPixelDataset) {
	}
}
