package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple request visitor that picks a limited number of requests that affect the same instance.
 * <p>
 * Note: The request object itself is not touched! This leads to non-obvious
 * pruning of the request by the visitor. The caller is
 * responsible for this (best done by a more high-level
 * controlling instance that knows exactly the state of
 * the caller).
 */
public class SameInstanceRequestVisitor implements IRequestVisitor {
	
	private List<IDicomDataRequest> requests = new ArrayList<IDicomDataRequest>();
	private int capacity;
	private final IObjectInfo series;

	/**
	 * The object is compared by SOP instance UID only. bucketSize caps how many matching requests
	 * are collected.
	 */
	public SameInstanceRequestVisitor(IObjectInfo series, int bucketSize) {	
		this.series = series;
		capacity = bucketSize;
	}
	
	/**
	 * Gives access to the collected requests.
	 * 
	 * @return
	 * 		the collected request, never null
	 */
	public List<IDicomDataRequest> requests() {
		return requests;
	}

	@Override
	public boolean offerRequest(IDicomDataRequest request) {
		IObjectInfo requestSeries = request.getObjectInfo();
		
		if (series.getSOPInstanceUID().equals(requestSeries.getSOPInstanceUID())) {
			requests.add(request);
			// Only accepted requests use up capacity. With bucketSize 3, wantsMore turns false
			// after the third match.
			capacity--;
			return true;
		}
		
		return false;
	}

	@Override
	public boolean wantsMore() {		
		// A bucketSize of zero or less gives false from the start.
		if (capacity > 0) {
			return true;
		}
		
		return false;
	}
	
}
