package com.renvorio.pacs.impaxee.sync;

import com.dordarex.base.data.IImagePlaneInformation;
import com.dordarex.base.data.IImagePlaneInformationContainer;

import javax.vecmath.Vector3d;

/**
 * Checks whether displays can be synchronized automatically.
 */
class AutomaticSynchronizationAnalyzer {

	private AutomaticSynchronizationAnalyzer() {
		super();
	}

	/**
	 * Maps a null modality to "" so two frames that both lack a modality still compare as equal
	 * instead of throwing.
	 */
	private static String nullToEmpty(final String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}

	/**
	 * Checks if all image of the display set have the same orientation and modality.<br>
	 * For segmented series we accept a certain amount of inconsistency.
	 * 
	 * @param displaySet
	 *            the display set
	 */
	private static boolean isDisplaySetSyncConsistent(
			final IImagePlaneInformationContainer displaySet) {
		if (displaySet == null) {
			return false;
		}
		int frameCount = displaySet.getRunFrameCount();
		// Two frames or fewer are never treated as consistent, so tiny display sets never
		// auto-sync.
		if (frameCount <= 2) {
			return false;
		}
		// The middle frame is the reference for both modality and orientation; with 7 frames it is
		// frame 3.
		IImagePlaneInformation od = displaySet.getImagePlaneInformation(frameCount / 2);
		String mod = nullToEmpty(od.getModality());
		Vector3d oPlane = od.getPlaneNormalUV();
		int numberOfInconsistent = 0;
		for (int i = 0; i < frameCount; i++) {
			IImagePlaneInformation fod = displaySet.getImagePlaneInformation(i);
			// A single modality mismatch rejects the whole set, while orientation mismatches are
			// only counted.
			if (!mod.equals(nullToEmpty(fod.getModality()))) {
				return false;
			}
			Vector3d iPlane = fod.getPlaneNormalUV();
			if (!SynchronizationOrientationChecker.equalsOrientation(oPlane, iPlane)) {
				numberOfInconsistent++;
			}
		}
		// At most 2 frames may differ in orientation, and at least 3 must agree; e.g. 4 frames
		// with 2 outliers leaves 2 agreeing, which fails.
		return numberOfInconsistent < 3 && (frameCount - numberOfInconsistent) > 2;
	}

	/**
	 * Indicates whether the 2 managers can be synced automatically.
	 * 
	 * @param frameOfReferenceCheck
	 *            defines how the frames of reference UIDs are checked for compatibility
	 */
	static boolean isAutomaticSynchronizationPossible(
			final DisplaySynchronizationManager syncManager1,
			final DisplaySynchronizationManager syncManager2,
			final IFrameOfReferenceCheck frameOfReferenceCheck) {
		// The same manager is always in sync with itself, even when it does not support automatic
		// sync.
		if (syncManager1 == syncManager2) {
			return true;
		}
		if (syncManager1.isAutomaticSynchronizationSupported()
				&& syncManager2.isAutomaticSynchronizationSupported()) {
			ISynchronizableImageFrames imageFrames1 = syncManager1.getImageFrames();
			ISynchronizableImageFrames imageFrames2 = syncManager2.getImageFrames();
			if (isDisplaySetSyncConsistent(imageFrames1)
					&& isDisplaySetSyncConsistent(imageFrames2)) {
				final boolean navigationInSpace1 = imageFrames1.isPrimaryNavigationInSpace();
				final boolean navigationInSpace2 = imageFrames2.isPrimaryNavigationInSpace();
				// Both sets must navigate in space along their primary axis; if either does not,
				// the method falls through to false.
				if (navigationInSpace1 && navigationInSpace2) {
					return isAutomaticSynchronizationPossible(imageFrames1, imageFrames2,
							frameOfReferenceCheck);
				}
			}
		}
		return false;
	}

	/**
	 * Indicates whether the 2 containers can be synced automatically.
	 * 
	 * @param frameOfReferenceCheck
	 *            defines how the frames of reference UIDs are checked for compatibility
	 */
	static boolean isAutomaticSynchronizationPossible(
			final IImagePlaneInformationContainer imageFrames1,
			final IImagePlaneInformationContainer imageFrames2,
			final IFrameOfReferenceCheck frameOfReferenceCheck) {
		IImagePlaneInformation middle1 = imageFrames1.getMiddleImagePlaneInformation();
		IImagePlaneInformation middle2 = imageFrames2.getMiddleImagePlaneInformation();
		// The orientation comparison uses the check's transformer, which is null for the two
		// constant checks.
		if (!SynchronizationOrientationChecker.hasSameOrientation(middle1, middle2,
				frameOfReferenceCheck.getWorldToWorldTransformer())) {
			return false;
		}
		final String frameRef1 = middle1.getFrameOfReferenceUID();
		final String frameRef2 = middle2.getFrameOfReferenceUID();
		// Exactly one null UID means the two sets cannot be compatible; if both are null, the
		// decision is left to the check.
		if (frameRef1 != null ^ frameRef2 != null) {
			return false;
		}
		return frameOfReferenceCheck.isCompatible(frameRef1, frameRef2);
	}
}
