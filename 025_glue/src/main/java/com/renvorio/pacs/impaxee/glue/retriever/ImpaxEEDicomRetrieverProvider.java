/*
 * Offers the IMPAXEE retriever for instances whose type is "IMPAXEE".
 */
package com.renvorio.pacs.impaxee.glue.retriever;

import com.renvorio.pacs.data.shared.hw.IDicomRetriever;
import com.renvorio.pacs.data.shared.hw.IDicomRetrieverProvider;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;

public class ImpaxEEDicomRetrieverProvider implements IDicomRetrieverProvider {

	/**
	 * A single retriever is created per provider and returned by every call, so all requests share
	 * it.
	 */
	private ImpaxEEDicomRetriever retriever = new ImpaxEEDicomRetriever();

	@Override
	public boolean canRetrieve(IInstanceInfo instanceInfo) {
		// can retrieve all instances that come from IMPAXEE
		return instanceInfo.getType().equals("IMPAXEE");
	}

	@Override
	public IDicomRetriever createDicomRetriever() {
		return retriever;
	}

}
