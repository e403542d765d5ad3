package com.renvorio.pacs.data.shared.instanceinfo;

/**
 * Base class containing default implementations of {@link IInstanceInfo} methods
 */
public abstract class AbstractInstanceInfo implements IInstanceInfo {

	/**
	 * Default implementation that returns null as no URI should be possible
	 * @return null
	 */
	@Override
	public String getURIString() {
		// Subclasses not backed by a URI keep this null; callers must handle it.
		return null;
	}
}
