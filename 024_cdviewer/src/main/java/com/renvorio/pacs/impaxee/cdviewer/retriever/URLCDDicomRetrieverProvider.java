/*
 * Accepts instances located by URL, URI or ZIP URI and hands out one shared URLCDDicomRetriever
 * for all of them.
 */
package com.renvorio.pacs.impaxee.cdviewer.retriever;

import com.renvorio.pacs.data.shared.hw.IDicomRetriever;
import com.renvorio.pacs.data.shared.hw.IDicomRetrieverProvider;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.data.shared.instanceinfo.impl.URIInstanceInfo;
import com.renvorio.pacs.data.shared.instanceinfo.impl.URLInstanceInfo;
import com.renvorio.pacs.data.shared.instanceinfo.impl.ZIPURIInstanceInfo;

/**
 * Implementation of the corresponding ImpaxEE interface.
 */
public class URLCDDicomRetrieverProvider implements IDicomRetrieverProvider
{
	/**
	 * Created once per provider, and every createDicomRetriever call returns this same instance.
	 */
	private URLCDDicomRetriever retriever = new URLCDDicomRetriever();
	
	@Override
	public boolean canRetrieve(IInstanceInfo instanceInfo)
	{
		return instanceInfo instanceof URIInstanceInfo ||  instanceInfo instanceof ZIPURIInstanceInfo || instanceInfo instanceof URLInstanceInfo;
	}

	@Override
	public IDicomRetriever createDicomRetriever()
	{
		return retriever;
	}

}
