package com.renvorio.pacs.data.hw.cache;

import com.renvorio.pacs.data.shared.hw.IDicomRetriever;
import com.renvorio.pacs.data.shared.hw.IDicomRetrieverProvider;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.data.shared.instanceinfo.impl.DicomCacheInstanceInfo;

/**
 * Claims every DicomCacheInstanceInfo and returns one cache retriever held in a static field. That
 * retriever is shared by all provider instances and by callers of getCacheRetriever.
 */
public class DicomCacheDicomRetrieverProvider implements IDicomRetrieverProvider {

	/**
	 * Static, so every provider instance and getCacheRetriever return the same retriever.
	 */
	private static DicomCacheDicomRetriever retriever = new DicomCacheDicomRetriever();

	@Override
	public boolean canRetrieve(IInstanceInfo instanceInfo) {
		return instanceInfo instanceof DicomCacheInstanceInfo;
	}

	@Override
	public IDicomRetriever createDicomRetriever() {
		return retriever;
	}

	public static IDicomRetriever getCacheRetriever() {
		return retriever;
	}
}
