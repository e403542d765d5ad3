package com.renvorio.pacs.data.hw;

import com.renvorio.pacs.data.shared.hw.IDicomRetriever;
import com.renvorio.pacs.data.shared.hw.IDicomRetrieverProvider;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;

/**
 * Claims only instances of type "DICOM" (found on a DICOM archive node). Every request is handed
 * the same retriever instance.
 */
public class CMoveDicomRetrieverProvider implements IDicomRetrieverProvider {

	/**
	 * One retriever, and with it one static waiting map, serves every request.
	 */
	private final CMoveDicomRetriever retriever = new CMoveDicomRetriever();

	@Override
	public boolean canRetrieve(IInstanceInfo instanceInfo) {
		// Constant first, so a null type is simply not claimed.
		return "DICOM".equals(instanceInfo.getType());
	}

	@Override
	public IDicomRetriever createDicomRetriever() {
		return retriever;
	}
}
