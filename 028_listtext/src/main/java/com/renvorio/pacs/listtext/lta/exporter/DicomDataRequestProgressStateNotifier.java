/*
 * Background daemon thread that polls a set of DICOM data requests about every 750 ms and mirrors
 * their combined state into a ProgressState: started, then progressing with a finished fraction,
 * then finished, failed or cancelled. A semaphore with no initial permits is the shared completion
 * signal: the loop or cancel releases many permits, and each waiter takes one and puts it back.
 */
package com.renvorio.pacs.listtext.lta.exporter;

import com.renvorio.pacs.base.ProgressState;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.util.WaitCancelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class DicomDataRequestProgressStateNotifier extends Thread implements WaitCancelable {

	protected Collection<IDicomDataRequest> requests;
	protected ProgressState progressState;
	protected String description;
	protected IDicomDataRequester requester;
	private Semaphore finished = new Semaphore(0);
	private boolean running = false;

	public DicomDataRequestProgressStateNotifier(
			ProgressState progressState,
			Collection<IDicomDataRequest> requests,
			IDicomDataRequester requester,
			String description) {
		
		// Copies the caller's collection into a Vector, so later changes to the caller's
		// collection don't reach this loop; a null collection gives an empty set.
		this.requests = new Vector<IDicomDataRequest>();
		if(requests != null) {
			this.requests.addAll(requests);
		}
		this.progressState = progressState;
		this.description = description;
		this.requester = requester;
		this.setDaemon(true);
		this.setName("DownloadRequester");
		this.setPriority(MIN_PRIORITY);
	}

	@Override
	public void run() {
		
		progressState.setState(JobState.STARTED);
		progressState.setProgressTitle(description);
		
		if( progress(true) ) {
			
			progressState.setState(JobState.FINISHED);
			progressState.setStateMessage("Finished");
		}
	}
	
	/**
	 * With keepRunning false it makes one pass, drops the request collection and returns false
	 * without releasing the semaphore; with true it loops until all requests finish (true) or a
	 * cancel or failure stops it (false).
	 */
	protected boolean progress( boolean keepRunning ) {

		running = true;

		// count is fixed at the start while finished grows as requests leave the collection, so 3
		// of 4 done reports 0.75; with no requests the first pass ends at once.
		int count = requests.size();
		int finished = 0;

		Collection<IDicomDataRequest> finishedRequests = new ArrayList<IDicomDataRequest>();
		
		while( true ) {

			for( IDicomDataRequest request : requests ) {
				
				// A cancelled request is removed without counting as finished, which is why the
				// cancel check below must end the loop.
				if( requester != null && progressState.isCanceled() ) {
					// Cancellation requested
					requester.cancelRequest(request);
					if( !finishedRequests.contains(request) ) finishedRequests.add(request);
				}
				
				if( request.isFinished() ) {
					finished++;
					if( !finishedRequests.contains(request) ) finishedRequests.add(request);
				}
				
				if( request.hasError() ) {
					// Error occured where data can't be delivered.
					// Indicate failure of job
					progressState.setStateMessage(request.getErrorMessage());
					progressState.setState(JobState.FAILED);
					if( !finishedRequests.contains(request) ) finishedRequests.add(request);
					// Leaves the pass at the first failed request; the FAILED state set here ends
					// the loop after the removal step.
					break;
				}

			}

			// Remove finished requests from data request map
			for(IDicomDataRequest request : finishedRequests) {
				requests.remove(request);
			}
			finishedRequests.clear();

			if( !keepRunning ) {
				requests = null;
				return false;
			}
			
			if( progressState.isCanceled() ) {
				// Stop, if cancelled
				break;
			}

			if( progressState.getProgressState() == JobState.FAILED ) {
				// Stop, if a request failed
				break;
			}
			
			// Process still running
			progressState.setState(JobState.PROGRESSING);
			progressState.setProgress( (float) finished / (float) count );

			if(finished >= count) {
				// All requests finished
				// No more keep alive needed
				running = false;
				this.finished.release(1000);
				return true;
			}
				
			try {
				sleep( 750 );
			} catch(InterruptedException e) { }
		}

		running = false;
		this.finished.release(1000);
		return false;
	}
	
	/**
	 * Only marks the ProgressState; the loop sees the cancel on its next pass and cancels each
	 * remaining request through the requester, while the released permits let waiters return at
	 * once.
	 */
	public void cancel() {
		
		if( progressState.isCanceled() == false ) {
			progressState.setState( JobState.CANCELLED );
		}
		finished.release(1000);
	}

	public boolean isRunning() {
		return running;
	}

	public void waitUntilFinished() {
		finished.acquireUninterruptibly();
		finished.release();
	}

	public synchronized void waitUntilFinished(int timeout) {
		finished.acquireUninterruptibly();
		finished.release();
	}
	
	/**
	 * Indicate if the export process can be cancelled or not.
	 * 
	 * @param cancelable whether the process can be cancelled
	 */
	public void setCanBeCanceled(boolean cancelable) {
		
		progressState.setCancelable(cancelable);
	}
}
