/*
 * Lets callers wait until all data of an instance is read: its waiter forwards header and finish
 * events to the wrapped listener, and only dicomDataFinished sets the inherited finished flag and
 * wakes waiting threads.
 */
package com.renvorio.pacs.data.shared.data;

import org.dcm4che3.data.Attributes;

public class WaitDicomDataFinished extends AbstractWaitDicom {

	@Override
	protected AbstractDicomWaiter createWaitable(IDicomDataListener listener) {
		return new DicomDataFinishedWaiter(listener);
	}

	private static class DicomDataFinishedWaiter extends AbstractDicomWaiter {

		private DicomDataFinishedWaiter(IDicomDataListener listener) {
			super(listener);
		}

		@Override
		public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean pixelDataAvailable) {
			listener.dicomDataAvailable(instanceUID, dataset, pixelDataAvailable);
		}

		@Override
		public synchronized void dicomDataFinished(String instanceUID, IDicomDataListener.Status status, Attributes postPixelDataset) {
			listener.dicomDataFinished(instanceUID, status, postPixelDataset);
			// Set after forwarding, so the listener has finished its work before waiters resume.
			finished = true;
			notifyAll();
		}
	}
}
