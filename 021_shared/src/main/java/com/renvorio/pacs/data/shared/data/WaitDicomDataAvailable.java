/*
 * Lets callers wait only until an instance's header dataset is available, not until all data is
 * read. Each waiter it creates forwards events to the wrapped listener and, in dicomDataAvailable,
 * sets the inherited finished flag and wakes waiting threads. Header and pixel errors from every
 * waiter go into one ErrorCollector, so hasErrors covers all the waiters this object has created.
 */
package com.renvorio.pacs.data.shared.data;

import org.dcm4che3.data.Attributes;

public class WaitDicomDataAvailable extends AbstractWaitDicom {

	protected final ErrorCollector errorCollector;
	
	public WaitDicomDataAvailable(ErrorCollector.ErrorAcceptor errorAcceptor) {
		this.errorCollector = new ErrorCollector(errorAcceptor);
	}

	@Override
	public AbstractDicomWaiter createWaitable(IDicomDataListener listener) {
		return new DicomDataAvailableWaiter(listener, errorCollector);
	}
	
	/**
	 * Has this cancelable reported any errors?
	 */
	public boolean hasErrors() {
		// True once any waiter has reported at least one error.
		return errorCollector.getNumberOfErrors() > 0;
	}

	private static class DicomDataAvailableWaiter extends AbstractDicomWaiter {

		private final ErrorCollector errorCollector;

		private DicomDataAvailableWaiter(IDicomDataListener listener, ErrorCollector errorCollector) {
			super(listener);
			this.errorCollector = errorCollector;
		}

		@Override
		public synchronized void dicomDataAvailable(String instanceUID, Attributes dataset, boolean pixelDataAvailable) {
			listener.dicomDataAvailable(instanceUID, dataset, pixelDataAvailable);
			// The flag is set only after the listener has handled the dataset, so threads that
			// wake up see its results.
			finished = true;
			notifyAll();
		}

		@Override
		public synchronized void dicomDataError(String instanceUID, String message, Throwable cause) {
			errorCollector.reportError(message, cause);
			super.dicomDataError(instanceUID, message, cause);
		}

		@Override
		public void pixelDataError(String instanceUID, int frameNumber, String message, Throwable cause) {
			errorCollector.reportError(message, cause);
			super.pixelDataError(instanceUID, frameNumber, message, cause);
		}

		@Override
		public void dicomDataFinished(String instanceUID, IDicomDataListener.Status status, Attributes postPixelDataset) {
			// The finish event is only forwarded; waiters are released by dicomDataAvailable, not
			// here.
			listener.dicomDataFinished(instanceUID, status, postPixelDataset);
		}
	}
}
