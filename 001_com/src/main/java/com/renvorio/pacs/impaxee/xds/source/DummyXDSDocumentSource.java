/*
 * A fallback document source that reports no XDS repository and treats every export as successful
 * without sending anything.
 */
package com.renvorio.pacs.impaxee.xds.source;

import org.dcm4che3.data.Attributes;

public class DummyXDSDocumentSource implements IXDSDocumentSource {
	
	@Override
	public boolean xdsRepositoryAvailable() {
		return false;
	}

	@Override
	public boolean provideAndRegister(Attributes dataset) {
		return true;
	}
}
