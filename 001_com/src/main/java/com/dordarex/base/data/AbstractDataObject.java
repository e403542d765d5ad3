/*
 * Makes a data object's identity its key alone: equality and hash code both come from getKey, so
 * any IDataObject with an equal key matches.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.logging.ALogger;

/**
 * Base class for all kinds of data objects.
 */
public abstract class AbstractDataObject implements IDataObject {

	protected static final ALogger log = ALogger.getLogger(AbstractDataObject.class);

	public boolean equals(Object obj) {
		if (!(obj instanceof IDataObject)) {
			return false;
		}
		IDataObject d = (IDataObject) obj;
		return getKey().equals(d.getKey());
	}

	public int hashCode() {
		return getKey().hashCode();
	}

}
