package com.renvorio.pacs.listtext.lta.exporter;

import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.util.WaitCancelable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Simple wrapper class for managing DICOM data capture and conversion jobs from WaitCancelable interface.
 */
public class DicomDataRequestCancelable implements WaitCancelable {

	private Collection<IDicomDataRequest> requests;
	private IDicomDataRequester requester;
	
	/**
	 * Instantiates a new {@link DicomDataRequestCancelable}.
	 * 
	 * @param requests The {@link IDicomDataRequest}s.
	 * @param requester The {@link IDicomDataRequester}.
	 */
	public DicomDataRequestCancelable( Collection<IDicomDataRequest> requests, IDicomDataRequester requester) {
		// A null collection becomes an empty list so addRequest and the loops need no null check.
		this.requests = requests != null ? requests : new ArrayList<IDicomDataRequest>();
		this.requester = requester;
	}
	
	public void addRequest(IDicomDataRequest request){
		this.requests.add(request);
	}

	/**
	 * Requests are not removed here, so isRunning stays true after cancel.
	 */
	public void cancel() {
		for( IDicomDataRequest request : this.requests ) {
			requester.cancelRequest(request);
		}
	}

	public boolean isRunning() {
		// Running means at least one request is held; finished requests are never removed.
		return !requests.isEmpty();
	}

	public void waitUntilFinished() {
		for(IDicomDataRequest request : requests) {
			request.waitUntilFinished();
		}
	}

	public void waitUntilFinished(int timeout) {
		for(IDicomDataRequest request : requests) {
			request.waitUntilFinished(timeout);
		}
	}
}
