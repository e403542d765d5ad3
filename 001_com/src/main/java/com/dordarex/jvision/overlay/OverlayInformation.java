package com.dordarex.jvision.overlay;

/**
 *
 * Class to handle different types of information belonging to an
 * overlay, identified by {@link OverlayInformationID}s. Each information contains
 * a primary value and a unit. A secondary value and unit or an additional
 * information may be available.
 * 
 * <br/>
 * Allowed types are:
 * 
 * <ul>
 * <li><b>Single primary information:</b>
 * 
 * <br/>described by a primary value and unit.
 * [D] = [value] [unit]
 * <br/>
 * e.g. "Length = 10.5 mm"</li>
 * <li><b>Single primary information with additional information:</b> 
 * 
 * <br/>described by a primary value and unit.
 * [D] = [value] [unit] ([value2] [unit2]) or [D] = [value] [unit] [D2] [value2] [unit2]
 * <br/>
 * e.g. "Average = 10.5 HU (0.10 HU)"</li>
 * <li><b>Two primary information:</b> 
 * 
 * <br/>described by a primary value and unit as well as secondary value and unit.
 * [D] = [primary value] / [secondary value] [unit2]
 * <br/>
 * e.g. "Width/Height = 12.0 / 10.4 mm"</li>
 * <li><b>Two primary information with additional information:</b>
 * 
 * <br/>described by a primary value and unit as well as secondary value and unit.
 * [D] = [primary value] / [secondary value] [unit2] ([value3] [unit3])
 * <br/>
 * e.g. "Width/Height = 10.0 / 11.5 mm (100 mm2)"</li>
 * </ul>
 * 
 */
public class OverlayInformation implements IOverlayInformation {
	private String mainDescription;
	private String firstSideDescription;
	private String secondSideDescription;
	/**
	 * NaN marks a value as absent; hasSecondaryInformation() tests secondValue against NaN, so the
	 * secondary part stays hidden until a non-NaN value is set.
	 */
	private double firstValue = Double.NaN;
	private double secondValue = Double.NaN;
	private String firstUnit;
	private String secondUnit;
	private IOverlayInformation additionalInformation;
	private OverlayInformationID id;

	/**
	 * Creates a mandatory overlay information without any value and unit
	 * with the given {@link OverlayInformationID}.
	 * 
	 * @param id
	 *            overlay information id
	 */
	public OverlayInformation(OverlayInformationID id) {
		this.id = id;
		// This constructor calls id.toString() directly and so needs a non-null id, while
		// setDescription() tolerates null. The side descriptions are not copied here.
		mainDescription = id.toString();
	}

	/**
	 * Creates an overlay information with a primary value and unit whose
	 * description (D) is taken from the given {@link OverlayInformationID}.
	 * 
	 * @param id
	 *            overlay information id
	 * @param firstValue
	 *            primary value
	 * @param firstUnit
	 *            unit of the primary value
	 */
	public OverlayInformation(OverlayInformationID id, double firstValue, String firstUnit) {
		this.id = id;
		// A null argument means the description comes from the id alone. A null id, or an id
		// without a message, leaves the description null, and the text then starts with the value.
		setDescription(null);
		this.firstValue = firstValue;
		this.firstUnit = firstUnit;
	}

	/**
	 * Creates an overlay information with a description (D) and a primary value
	 * and unit with a given {@link OverlayInformationID}. The description is
	 * only used if the id provides none.
	 * 
	 * @param id
	 *            overlay information id
	 * @param description
	 *            overlay information description
	 * @param firstValue
	 *            first value
	 * @param firstUnit
	 *            unit of the first value
	 */
	public OverlayInformation(OverlayInformationID id, String description, double firstValue, String firstUnit) {
		setMinimumInformation(id, description, firstValue, firstUnit);
	}

	/**
	 * Creates an overlay information with a description (D) and a primary value
	 * and unit with a given {@link OverlayInformationID}. The description is
	 * only used if the id provides none. It is possible to add
	 * another {@link IOverlayInformation} to this object.
	 * 
	 * @param id
	 *            overlay information id
	 * @param description
	 *            overlay information description
	 * @param firstValue
	 *            first value
	 * @param firstUnit
	 *            unit of the first value
	 * @param additionalInformation
	 *            information to be added to this object.
	 */
	public OverlayInformation(OverlayInformationID id, String description, double firstValue, String firstUnit,
			IOverlayInformation additionalInformation) {
		setMinimumInformation(id, description, firstValue, firstUnit);
		this.additionalInformation = additionalInformation;
	}

	/**
	 * Creates an overlay information with a primary and secondary value whose
	 * description (D) is taken from the given {@link OverlayInformationID}.
	 * 
	 * @param id
	 *            overlay information id
	 * @param firstValue
	 *            primary value.
	 * @param firstUnit
	 *            unit of the primary value.
	 * @param secondValue
	 *            secondary value
	 * @param secondUnit
	 *            unit of the secondary value.
	 */
	public OverlayInformation(OverlayInformationID id, double firstValue,
			String firstUnit, double secondValue, String secondUnit) {
		setMinimumInformation(id, null, firstValue, firstUnit);
		setSecondaryInformation(secondValue, secondUnit);
	}

	/**
	 * Creates an overlay information with a primary and secondary value whose
	 * description (D) is taken from the given {@link OverlayInformationID}.
	 * 
	 * @param id
	 *            overlay information id
	 * @param firstValue
	 *            primary value.
	 * @param firstUnit
	 *            unit of the primary value.
	 * @param secondValue
	 *            secondary value
	 * @param secondUnit
	 *            unit of the secondary value.
	 * @param additionalInformation
	 *            information to be added to this object.
	 */
	public OverlayInformation(OverlayInformationID id, double firstValue,
			String firstUnit, double secondValue, String secondUnit, IOverlayInformation additionalInformation) {
		setMinimumInformation(id, null, firstValue, firstUnit);
		setSecondaryInformation(secondValue, secondUnit);
		this.additionalInformation = additionalInformation;
	}

	private void setMinimumInformation(OverlayInformationID id, String description, double firstValue, String firstUnit) {
		this.id = id;
		this.firstValue = firstValue;
		this.firstUnit = firstUnit;
		setDescription(description);
		// setSideDescriptions() dereferences id, so these constructors throw on a null id even
		// though setDescription() handles one.
		setSideDescriptions();
	}

	private void setDescription(String description) {
		// The id's message takes precedence. The given description is used only when there is no
		// id, or when the id's toString() is null, as for AREA_PIXEL or MANDATORY.
		mainDescription = (id == null || id.toString() == null) ? description : id.toString();
	}

	private void setSideDescriptions() {
		// Only non-null values are copied, so a side description set earlier is never cleared
		// here.
		if (id.getFirstSideDescription() != null) {
			firstSideDescription = id.getFirstSideDescription();
		}
		if (id.getSecondSideDescription() != null) {
			secondSideDescription = id.getSecondSideDescription();
		}
	}

	/**
	 * Adds a secondary information like for instance, 12.0 / 10.2 cm requires
	 * the 10.2 cm as secondary information. Setting a secondary value other
	 * than NaN will cause that hasSecondaryInformation() returns true and
	 * getSecondValue() and getSecondUnit() may be applied.
	 * 
	 * @param secondValue
	 *            of the overlay information.
	 * @param secondUnit
	 *            of the overlay information.
	 */
	public void setSecondaryInformation(double secondValue, String secondUnit) {
		this.secondValue = secondValue;
		this.secondUnit = secondUnit;
	}

	/**
	 * Change object primary value and unit.
	 * 
	 * @param firstValue
	 *            new primary value of this object
	 * @param firstUnit
	 *            new primary unit of this object
	 */
	public void setPrimaryInformation(double firstValue, String firstUnit) {
		this.firstValue = firstValue;
		this.firstUnit = firstUnit;
	}

	@Override
	public boolean hasSecondaryInformation() {
		// Passing NaN to setSecondaryInformation() removes the secondary part from the text again.
		return !Double.isNaN(secondValue);
	}

	@Override
	public boolean hasAdditionalInformation() {
		return additionalInformation != null;
	}

	@Override
	public boolean hasFirstSideDescription() {
		return firstSideDescription != null;
	}

	@Override
	public boolean hasSecondSideDescription() {
		return secondSideDescription != null;
	}

	@Override
	public String getDescription() {
		return mainDescription;
	}

	@Override
	public double getFirstValue() {
		return firstValue;
	}

	@Override
	public double getSecondValue() {
		return secondValue;
	}

	@Override
	public String getFirstUnit() {
		return firstUnit;
	}

	@Override
	public String getSecondUnit() {
		return secondUnit;
	}

	@Override
	public String getFirstSideDescription() {
		return firstSideDescription;
	}

	@Override
	public String getSecondSideDescription() {
		return secondSideDescription;
	}

	@Override
	public IOverlayInformation getAdditionalInformation() {
		return additionalInformation;
	}

	@Override
	public OverlayInformationID getID() {
		return id;
	}

	@Override
	public void appendInformationText(StringBuilder stringBuilder) {
		if (getDescription() != null) {
			stringBuilder.append(getDescription());
			stringBuilder.append(" = ");
		}
		// A NaN value is printed as "-" rather than "NaN".
		stringBuilder.append(getFormattedValue(getFirstValue()));
		// With a secondary value, only the second unit is printed, giving "12.0 / 10.4 mm"; the
		// first unit is not shown.
		if (hasSecondaryInformation()) {
			stringBuilder.append(' ');
			stringBuilder.append('/');
			stringBuilder.append(' ');
			stringBuilder.append(getFormattedValue(getSecondValue()));
			stringBuilder.append(' ');
			stringBuilder.append(getUnit(getSecondUnit()));
		} else {
			stringBuilder.append(' '); // space between value and unit
			stringBuilder.append(getUnit(getFirstUnit()));
		}
		if (hasAdditionalInformation()) {
			// Without its own description, the additional value is put in parentheses. With one,
			// it is printed inline after that description.
			if (additionalInformation.getDescription() == null) {
				stringBuilder.append(' ');
				stringBuilder.append('(');
				stringBuilder.append(
						getFormattedValue(additionalInformation.getFirstValue()));
				stringBuilder.append(' ');
				stringBuilder.append(getUnit(additionalInformation.getFirstUnit()));
				stringBuilder.append(')');
			} else {
				stringBuilder.append(' ');
				stringBuilder.append(additionalInformation.getDescription());
				stringBuilder.append(' ');
				stringBuilder.append(
						getFormattedValue(additionalInformation.getFirstValue()));
				stringBuilder.append(' ');
				// Unlike the other branch, this unit does not go through getUnit(), so a null unit
				// is printed as "null".
				stringBuilder.append(additionalInformation.getFirstUnit());
			}
		}
	}

	private String getFormattedValue(double value) {
		return Double.isNaN(value) ? "-" : PresentationObject.formatValue(value);
	}

	private String getUnit(String unit) {
		// A null unit prints as nothing, leaving only the space before it.
		return unit == null ? "" : unit;
	}

	@Override
	public String toString() {
		StringBuilder description = new StringBuilder();
		appendInformationText(description);
		return description.toString();
	}
}
