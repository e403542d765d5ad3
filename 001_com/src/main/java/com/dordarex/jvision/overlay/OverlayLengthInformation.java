package com.dordarex.jvision.overlay;

/**
 * Convenience class of a {@link OverlayInformation} object to handle the length
 * information.
 * 
 */
public class OverlayLengthInformation extends OverlayInformation {
	private final boolean hideDescription;

	/**
	 * Creates {@link IOverlayInformation} which is set to length and which has
	 * no additional information.
	 * 
	 * @param firstValue
	 *            length of the overlay
	 * @param firstUnit
	 *            unit of the length
	 */
	public OverlayLengthInformation(double firstValue, String firstUnit) {
		this(firstValue, firstUnit, false);
	}

	/**
	 * Creates {@link IOverlayInformation} which is set to length and which has
	 * no additional information.
	 * 
	 * @param firstValue
	 *            length of the overlay
	 * @param firstUnit
	 *            unit of the length
	 * @param hideDescription
	 *            true if the description will be hidden, false otherwise.
	 */
	public OverlayLengthInformation(double firstValue, String firstUnit,
			boolean hideDescription) {
		super(OverlayInformationID.LENGTH, firstValue, firstUnit);
		this.hideDescription = hideDescription;
	}

	@Override
	public void appendInformationText(StringBuilder stringBuilder) {
		// The base text layout is replaced completely. No space is put between value and unit,
		// additional information is ignored, and NaN prints "N/A" instead of "-".
		if (!hideDescription) {
			// getID().toString() returns the message of LENGTH; if that message is null, "null" is
			// printed.
			stringBuilder.append(getID().toString());
			stringBuilder.append(" = ");
		}
		double length = getFirstValue();
		if (Double.isNaN(length)) {
			stringBuilder.append("N/A");
		} else {
			stringBuilder.append(PresentationObject.formatValue(length));
			stringBuilder.append(getFirstUnit());
		}
	}
}
