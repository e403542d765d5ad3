package com.renvorio.pacs.impaxee.sync;

import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransformerProvider;

/**
 * Defines the compatibility test between 2 frame of reference UIDs.
 */
public interface IFrameOfReferenceCheck extends IWorldToWorldTransformerProvider {

	/**
	 * Decides whether two frame of reference UIDs, either possibly null, allow synchronization.
	 */
	public boolean isCompatible(String frameOfReferenceUID1, String frameOfReferenceUID2);

}
