/*
 * Forwards the reader's callbacks to a single ImageObject: datasets, post-pixel data, frames and
 * finish signals are passed straight on, and either error callback logs the problem and marks the
 * object failed.
 */
package com.renvorio.pacs.data.export;

import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;

public class ImageObjectDicomDataListener implements IDicomDataListener {

	private static final ALogger log = ALogger.getLogger(ImageObjectDicomDataListener.class);

	private final ImageObject imageObject;

	public ImageObjectDicomDataListener(ImageObject imageObject) {
		this.imageObject = imageObject;
	}

	@Override
	public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean listenForPixel) {
		// Without pixel data, setDatasetAndFinish also gives the object an empty frame array when
		// it has none and completes a finish that already arrived; with pixel data, setDataset
		// leaves completion to the frames.
		if (!listenForPixel) {
			imageObject.setDatasetAndFinish(dataset);
		} else {
			imageObject.setDataset(dataset);
		}
	}

	@Override
	public void postPixelDicomDataAvailable(String instanceUID, Attributes postPixelDataset) {
		// A null value is skipped so it never overwrites post-pixel data set earlier.
		if (postPixelDataset != null) {
			imageObject.setPostPixelDataset(postPixelDataset);
		}
	}

	@Override
	public void dicomDataError(String instanceUID, String message, Throwable throwable) {
		log.error("dicomDataError: " + message, throwable);
		imageObject.failed();
	}

	@Override
	public void dicomDataFinished(String instanceUID, Status status, Attributes postPixelDataset) {
		if (postPixelDataset != null) {
			imageObject.setPostPixelDataset(postPixelDataset);
		}
		// finished() records the finish even while frames are missing, so a later setFrame can
		// still complete the object.
		imageObject.finished();
	}

	@Override
	public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelDataInfo, int frame) {
		imageObject.setFrame(pixelDataInfo, frame);
	}

	@Override
	public void pixelDataError(String instanceUID, int frame, String message, Throwable throwable) {
		log.error("pixelDataError: " + message, throwable);
		imageObject.failed();
	}
}
