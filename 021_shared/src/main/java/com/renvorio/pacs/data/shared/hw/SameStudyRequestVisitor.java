package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple request visitor that picks all requests that affect the same study.
 * <p>
 * Note: The request object itself is not touched! This leads to non-obvious
 * pruning of the request by the visitor. The caller is
 * responsible for this (best done by a more high-level
 * controlling instance that knows exactly the state of
 * the caller).
 */
public class SameStudyRequestVisitor implements IRequestVisitor {
	
	private List<IDicomDataRequest> requests = new ArrayList<IDicomDataRequest>();
	private IStudyInfo studyInfo;
	
	public SameStudyRequestVisitor(IStudyInfo studyInfo) {
		this.studyInfo = studyInfo;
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
		IObjectInfo oInfo = request.getObjectInfo();
		// Assumes the object's grandparent in the tree is the study. Any other tree shape fails
		// the cast.
		IStudyInfo otherStudy = (IStudyInfo)oInfo.getTreeParent().getTreeParent();
		
		if (studyInfo.getUID().equals(otherStudy.getUID())) {
			requests.add(request);
			return true;
		}
		
		return false;
	}

	@Override
	public boolean wantsMore() {
		// No limit, so every request of the study is collected.
		return true;
	}
	
}
