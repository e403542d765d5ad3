/*
 * Runs loading requests for subclasses: process calls processImpl and turns any exception into a
 * dicomDataError on the request, keyed by its loadable's UID. Subclasses can batch work by walking
 * the pending requests of the shared request manager with a visitor. A wrapper passes the visitor
 * only the requests whose data provider matches the initial request.
 */
package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.logging.ALogger;

import java.util.List;

public abstract class AbstractDicomRetriever implements IDicomRetriever {

	/**
	 * Static, so all retrievers share one manager, filled from DicomDataRequester on the first
	 * getRequestManager call.
	 */
	private static IRequestManager requestManager = null;

	private static final ALogger log = ALogger.getLogger(AbstractDicomRetriever.class);
	
	/**
	 * Exceptions are logged and reported to the request itself, not rethrown to the caller.
	 */
	@Override
	public void process(IDicomDataRequest request) {
		try {
			processImpl(request);
		} catch (Exception e) {
			log.error("Error in loading", e);
			request.dicomDataError(request.getLoadableInfo().getUID(), e.getLocalizedMessage(), e);
		}
	}
	
	@Override
	public boolean supportConcurrentLoadingOnFrameLevel() {
		return false;
	}
	
	
	protected abstract void processImpl(IDicomDataRequest request);
	
	protected IRequestManager getRequestManager() {
		if (requestManager == null) {
			requestManager = DicomDataRequester.getInstance();
		}
		return requestManager;
	}
	
	protected void visitRequests(IRequestVisitor requestVisitor, IDicomDataRequest request) {
		RequestVisitor rv = new RequestVisitor(requestVisitor, request);
		getRequestManager().visitRequests(rv);
	}
	
	/**
	 * The original request is put into the result before the walk, and the visitor then adds
	 * matching pending requests up to bucketSize as it applies that limit.
	 */
	protected List<IDicomDataRequest> getRequestsOfSameInstance(IDicomDataRequest or, int bucketSize) {
		IObjectInfo objectInfo = or.getObjectInfo();
		SameInstanceRequestVisitor rv = new SameInstanceRequestVisitor(objectInfo, bucketSize);
		rv.requests().add(or);
		visitRequests(rv, or);
		return rv.requests();
	}
	
	
	/**
	 * The study is taken from two parents above the object; the cast throws ClassCastException if
	 * that ancestor is not an IStudyInfo.
	 */
	protected List<IDicomDataRequest> getRequestsOfSameStudy(IDicomDataRequest or) {
		IObjectInfo objectInfo = or.getObjectInfo();
		IStudyInfo studyInfo = (IStudyInfo)objectInfo.getTreeParent().getTreeParent();
		SameStudyRequestVisitor rv = new SameStudyRequestVisitor(studyInfo);
		rv.requests().add(or);
		visitRequests(rv, or);
		return rv.requests();
	}
	

	/**
	 * A request from another data provider is declined with false before it reaches the wrapped
	 * visitor, while wantsMore is passed through, so the wrapped visitor still decides when the
	 * walk stops.
	 */
	private static class RequestVisitor implements IRequestVisitor {
		private final IRequestVisitor requestVisitor;
		private final IDicomDataRequest initialRequest;
		

		public RequestVisitor(IRequestVisitor requestVisitor, IDicomDataRequest request) {
			this.requestVisitor = requestVisitor;
			this.initialRequest = request;
		}
		
		
		@Override
		public boolean offerRequest(IDicomDataRequest request) {
			if (initialRequest.getDataProviderIdentifier().equals(request.getDataProviderIdentifier())) {
				return requestVisitor.offerRequest(request);
			}
			return false;
		}
		
		@Override
		public boolean wantsMore() {
			return requestVisitor.wantsMore();
		}
	}

	
}
