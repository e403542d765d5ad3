/*
 * Supplies handler records from an Eclipse extension point, loaded once when the instance is
 * constructed.
 */
package com.renvorio.pacs.memcache;

import com.renvorio.pacs.core.EclipseExtensionRecord;
import com.renvorio.pacs.core.ExtensionRecord;

import java.util.List;

@SuppressWarnings("nls")
public class CachedObjectHandlerFactoryEclipseImpl extends CachedObjectHandlerFactory{

	@Override
	protected List<ExtensionRecord> getHandlersInt() {
		return extensions;
	}

	/**
	 * The same list object is returned on every getHandlersInt call.
	 */
	List<ExtensionRecord> extensions = EclipseExtensionRecord
			.getExtensions("com.renvorio.pacs.memcache.CachedObjectHandler");

}
