/*
 * Immutable pair of a millimeter offset and a frame-count offset from the current synchronization
 * location; a NaN millimeter value marks an offset that carries no spatial information.
 */
package com.renvorio.pacs.impaxee.sync;

/**
 * Value object: offset to current synchronization location.
 */
class CurrentSynchronizationPositionOffset {

	/**
	 * NaN millimeters makes hasLocationInformation return false, paired with a zero frame offset.
	 */
	static final CurrentSynchronizationPositionOffset NONE = new CurrentSynchronizationPositionOffset(
			Double.NaN, 0);

	private final double offsetInMillimeters;
	private final int offsetInNumberOfImageFrames;

	CurrentSynchronizationPositionOffset(
			final double offsetInMillimeters, final int offsetInNumberOfImageFrames) {
		this.offsetInMillimeters = offsetInMillimeters;
		this.offsetInNumberOfImageFrames = offsetInNumberOfImageFrames;
	}

	boolean hasLocationInformation() {
		return !Double.isNaN(offsetInMillimeters);
	}

	double getOffsetInMillimeters() {
		return offsetInMillimeters;
	}

	int getOffsetInNumberOfImageFrames() {
		return offsetInNumberOfImageFrames;
	}

}
