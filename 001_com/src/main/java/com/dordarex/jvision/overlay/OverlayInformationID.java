package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.Messages;

/**
 * Enum type to identify different measurement information types.
 * 
 */
public enum OverlayInformationID {
	/** Area measurement */
	AREA(Messages.getString("ROI_LEGEND_AREA")),
	/**
	 * Constants declared without a message return null from toString(). OverlayInformation then
	 * falls back to the description passed in, and otherwise prints no "D = " prefix.
	 */
	AREA_PIXEL,
	/** Density Measurement */
	AVERAGE(Messages.getString("ROI_LEGEND_DENSITY")),
	/** Diameter measurement */
	DIAMETER(Messages.getString("ROI_LEGEND_DIAMETER"),
			Messages.getString("ROI_LEGEND_DIAMETER") + "1",
			Messages.getString("ROI_LEGEND_DIAMETER") + "2"),
	/** Diameter measurement using an ellipse */
	DIAMETER_ELLIPSE_EXTENDED("~ \u00d8"),
	/** Length measurement */
	LENGTH(Messages.getString("ROI_LEGEND_LENGTH")),
	/** Any mandatory Information */
	MANDATORY,
	/** Maximum measurement */
	MAXIMUM(Messages.getString("ROI_LEGEND_MAX")),
	/** Minimum measurement */
	MINIMUM(Messages.getString("ROI_LEGEND_MIN")),
	/** Perimeter measurement */
	PERIMETER(Messages.getString("ROI_LEGEND_CIRCUMFERENCE")),
	/** Standard Deviation measurement */
	STANDARD_DEVIATION(Messages.getString("ROI_LEGEND_STANDARD_DEVIATION")),
	/** WidthHeight measurement */
	WIDTH_HEIGHT(Messages.getString("ROI_LEGEND_WIDTH_HEIGHT"),
			Messages.getString("ROI_LEGEND_WIDTH"),
			Messages.getString("ROI_LEGEND_HEIGHT"));

	/**
	 * The message is resolved once, when the enum class is initialised, so a later change of
	 * locale is not picked up.
	 */
	private String message = null;
	private String firstSideDescription = null;
	private String secondSideDescription = null;

	private OverlayInformationID() {
	}

	private OverlayInformationID(String message) {
		this.message = message;
	}

	private OverlayInformationID(String message, String firstSideDescription,
			String secondSideDescription) {
		this.message = message;
		this.firstSideDescription = firstSideDescription;
		this.secondSideDescription = secondSideDescription;
	}

	@Override
	public String toString() {
		return message;
	}

	/**
	 * Overlay information like length will return null.
	 * 
	 * @return first side description like D1 for Diameter, Width for
	 *         Width/Height for instance.
	 */
	public String getFirstSideDescription() {
		return firstSideDescription;
	}

	/**
	 * Overlay information like length will return null.
	 * 
	 * @return second side description like D2 for Diameter, Height for
	 *         Width/Height for instance.
	 */
	public String getSecondSideDescription() {
		return secondSideDescription;
	}
}
