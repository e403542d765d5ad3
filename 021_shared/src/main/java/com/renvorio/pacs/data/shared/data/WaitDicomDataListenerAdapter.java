/*
 * Lets a thread block in waitUntilFinished until either dicomDataFinished or dicomDataError runs;
 * both set finished under the object's lock and call notifyAll, and an error also keeps its
 * message and cause.
 */
package com.renvorio.pacs.data.shared.data;

import com.renvorio.pacs.data.shared.util.Waitable;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;

/**
 * A listener adapter that allows waiting until the data is finished or an
 * error was reported.
 * 
 */
public class WaitDicomDataListenerAdapter extends DicomDataListenerAdapter implements Waitable {

	private static final ALogger log = ALogger.getLogger(WaitDicomDataListenerAdapter.class);

	/**
	 * Volatile so that isFinished can read the flag without taking the lock.
	 */
	private volatile boolean finished = false;
	private String errorMessage = null;
	private Throwable errorCause;

	@Override
	public synchronized void dicomDataFinished(String instanceUID, IDicomDataListener.Status status, Attributes postPixelDataset) {
		finished = true;
		notifyAll();
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Blocks until the data is finished or an error was reported.
	 */
	@Override
	public synchronized void waitUntilFinished() {
		// The loop checks again after each wake-up; an interrupt is logged and waiting goes on.
		while (!finished) {
			try {
				wait();
			} catch (InterruptedException e) {
				log.error("WaitUntil Data Listener", e);
			}
		}
	}

	@Override
	public synchronized void dicomDataError(String instanceUID, String message, Throwable cause) {
		errorMessage = message;
		errorCause = cause;
		finished = true;
		notifyAll();
	}

	public boolean hasError() {
		// Based on the message only, so an error reported with a null message ends waiting but
		// reads as no error.
		return errorMessage != null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Throwable getErrorCause() {
		return errorCause;
	}

	public void cancel() {
	}

}
