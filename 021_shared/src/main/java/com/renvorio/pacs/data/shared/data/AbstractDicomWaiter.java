package com.renvorio.pacs.data.shared.data;

import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.util.Waitable;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;

/**
 * Forwards every callback to the wrapped listener; subclasses set {@link #finished} (and call
 * notifyAll) in the callback that ends the wait.
 */
public abstract class AbstractDicomWaiter implements IDicomDataListener, Waitable {

	private static final ALogger log = ALogger.getLogger(AbstractDicomWaiter.class);

	/**
	 * Receives every callback unchanged; must not be null, since each callback calls it.
	 */
	protected final IDicomDataListener listener;

	/**
	 * guarded by this
	 */
	protected boolean finished = false;

	protected AbstractDicomWaiter(IDicomDataListener listener) {
		this.listener = listener;
	}

	@Override
	public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean pixelDataAvailable) {
		listener.dicomDataAvailable(instanceUID, dataset, pixelDataAvailable);
	}

	@Override
	public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelData, int frameNumber) {
		listener.pixelDataAvailable(instanceUID, pixelData, frameNumber);
	}

	@Override
	public void postPixelDicomDataAvailable(String instanceUID, Attributes postPixelDataDataset) {
		listener.postPixelDicomDataAvailable(instanceUID, postPixelDataDataset);
	}

	@Override
	public void pixelDataError(String instanceUID, int frameNumber, String message, Throwable cause) {
		listener.pixelDataError(instanceUID, frameNumber, message, cause);
	}

	@Override
	public void dicomDataError(String instanceUID, String message, Throwable cause) {
		listener.dicomDataError(instanceUID, message, cause);
	}

	@Override
	public void dicomDataFinished(String instanceUID, IDicomDataListener.Status status, Attributes postPixelDataset) {
		// A subclass that ends the wait here must still call super, or the listener never gets the
		// end of the instance.
		listener.dicomDataFinished(instanceUID, status, postPixelDataset);
	}

	/**
	 * Blocks until {@link #finished} is set. An interrupt is logged and the wait goes on.
	 */
	@Override
	public synchronized void waitUntilFinished() {
		// The loop returns only once finished is true, so wakeups for any other reason wait again.
		while (!finished) {
			try {
				wait();
			} catch (InterruptedException e) {
				// The interrupt status is not restored; the thread keeps waiting until finished is
				// set.
				log.error("WaitUntil Dicom Waiter", e);
			}
		}
	}
}
