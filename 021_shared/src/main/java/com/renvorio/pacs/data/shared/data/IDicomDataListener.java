package com.renvorio.pacs.data.shared.data;

import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;

import org.dcm4che3.data.Attributes;

/**
 * 
 * Listener that is notified while DICOM data of an instance is read.
 * It can be registered with an {@link IDicomDataListenerContainer}.
 * 
 */
public interface IDicomDataListener {

	/**
	 * Overall result handed to dicomDataFinished. The waiters in this package only forward it.
	 * OutputStreamDicomDataWriter closes the pixel data and flushes whatever the value is.
	 */
	public enum Status {
		/**
		 * Failed, LossySuccess and Success are the only outcomes a listener can be told; none of
		 * them carries the error itself, which arrives through the error callbacks.
		 */
		Failed, LossySuccess, Success;
	}

	/**
	 * Called when the Dicom header part has finished parsing.
	 * 
	 * @param instanceUID
	 * @param dataset
	 */
	public void dicomDataAvailable(final String instanceUID, final Attributes dataset, boolean pixelDataAvailable);

	/**
	 * Called when data from a frame is available.
	 * 
	 * @param frameNumber
	 *            The frame the pixel data belongs to.
	 */
	public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelData, int frameNumber);


	/**
	 * Called when the Dicom header from data after the pixel data part has
	 * finished parsing.
	 * 
	 * @param instanceUID
	 * @param postPixelDataDataset
	 */
	public void postPixelDicomDataAvailable(String instanceUID, Attributes postPixelDataDataset);


	
	/**
	 * Called when an error was found while reading pixel data.
	 * 
	 * @param instanceUID
	 * @param frameNumber
	 * @param message
	 * @param cause
	 */
	public void pixelDataError(String instanceUID, int frameNumber, String message, Throwable cause);

	/**
	 * Called when an error was found while reading header information.
	 * 
	 * @param instanceUID
	 * @param message
	 * @param cause
	 */
	public void dicomDataError(String instanceUID, String message, Throwable cause);

	/**
	 * Called when all the data was read.
	 * 
	 * @param instanceUID
	 */
	public void dicomDataFinished(String instanceUID, IDicomDataListener.Status status, Attributes postPixelDataset);

}
