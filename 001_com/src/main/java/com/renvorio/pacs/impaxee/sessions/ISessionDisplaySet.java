package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;

import java.util.List;

/**
 * A display set restored from, or saved into, a hanging session.
 */
public interface ISessionDisplaySet extends IDisplaySet {

	String getSessionSeqUID();

	String getSeriesUID();

	/**
	 * Returns a copy for saving, in which each SessionObject is cloned as well.
	 */
	ISessionDisplaySet cloneForSave();

	List<SessionObject> getSessionObjects();

	/**
	 * specify, whether the session's series instance UID corresponds to "the" (4D) series instance UID of the associated frame object data.
	 * <code>true</code> means all associated frame object data (across "all" time or space blocks/stacks) have the same series instance UID, whilst
	 * <code>false</code> means that different frame object data can have different (i.e. "their") series instance UID.
	 */
	public void setIn4DPrimaryDimensionSpace(boolean in4dPrimaryDimensionSpace);

}
