package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.frameofreference.FrameOfReferenceManager;
import com.renvorio.pacs.tools.CompareUtils;

/**
 * The selected SyncType is used to find synchronizable series (data) which match the current series.<br>
 *	Thereby a different requirement to the frame of reference must match.
 */
public enum SyncType {
	/**
	 * Each constant decides whether two frame of reference UIDs are close enough for two series to
	 * be synchronized.
	 */
	IGNORE_FRAME_OF_REFERENCE {
		@Override
		public boolean isCompatible(String frameOfReferenceUIDA, String frameOfReferenceUIDB) {
			return true;
		}
	},
			SAME_FRAME_OF_REFERENCE {
		@Override
		public boolean isCompatible(String frameOfReferenceUIDA, String frameOfReferenceUIDB) {
			// Two null UIDs are passed to CompareUtils.equals as they are, and the result depends
			// on how it treats nulls.
			return CompareUtils.equals(frameOfReferenceUIDA, frameOfReferenceUIDB);
		}
	},
			FRAME_OF_REFERENCE_TRANSFORM_AVAILABLE {
		@Override
		public boolean isCompatible(String frameOfReferenceUIDA, String frameOfReferenceUIDB) {
			// The first argument is the source and the second the target, so the order of the two
			// UIDs is passed on unchanged.
			return FrameOfReferenceManager.hasWorldToWorldTransform(frameOfReferenceUIDA,
					frameOfReferenceUIDB);
		}
	},;

	public abstract boolean isCompatible(String frameOfReferenceUIDA, String frameOfReferenceUIDB);


}
