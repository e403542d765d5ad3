/*
 * Carries the presentation object being created together with four flags about it: clone mode, and
 * whether the ROI is filled, shuttered or relative to the screen. None of these change after
 * construction.
 */
package com.renvorio.pacs.impaxee.mousemodeinfo;

import com.dordarex.jvision.overlay.PresentationObject;

public class POCreationStatus {

	private final PresentationObject poInCreation;
	/**
	 * Exposed through isCloneMode rather than through a getter named after the field.
	 */
	private final boolean clone;
	private final boolean isROIFilled;
	private final boolean isROIShuttered;
	private final boolean isROIRelativeScreen;

	public POCreationStatus(PresentationObject poInCreation, boolean clone, boolean isROIFilled,
			boolean isROIShuttered, boolean isROIRelativeScreen) {
		this.poInCreation = poInCreation;
		this.clone = clone;
		this.isROIFilled = isROIFilled;
		this.isROIShuttered = isROIShuttered;
		this.isROIRelativeScreen = isROIRelativeScreen;
	}

	public PresentationObject getPOInCreation() {
		return this.poInCreation;
	}

	public boolean isCloneMode() {
		return this.clone;
	}

	public boolean isROIFilled() {
		return this.isROIFilled;
	}

	public boolean isROIShuttered() {
		return this.isROIShuttered;
	}

	public boolean isROIRelativeScreen() {
		return this.isROIRelativeScreen;
	}
}
