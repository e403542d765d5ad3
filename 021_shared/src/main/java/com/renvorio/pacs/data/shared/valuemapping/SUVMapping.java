package com.renvorio.pacs.data.shared.valuemapping;

import com.renvorio.pacs.tools.DoubleEquals;

import org.dcm4che3.data.Attributes;

/**
 * Value mapping that converts stored values to
 * Standardized Uptake Values (SUV).
 */
public class SUVMapping extends AbstractValueMapping 
		implements IInvertableValueMapping {

	private final IStandardizedUptakeValueMethod method;
	private final IValueMapping modalityLUT;
	private final double factor;

	public SUVMapping(ISUVData suvData, IValueMappingProperties properties) {
		this.method = suvData.getMethod();
		this.modalityLUT = properties.getModalityLUT();
		this.factor = calculateFactor(properties.getAttributes(), suvData);
	}

	private static double calculateFactor(Attributes image, ISUVData suvData) {
		final Double timeDiff = suvData.getAcquisitionDelay(image);
		if (timeDiff == null) {
			// return nan if we have no time difference, the mapping is invalid then
			return Double.NaN;
		}
		// Getting here assumes a non-null injected dose and half life; a null value throws on
		// unboxing, and a zero dose gives an infinite factor.
		double factor = suvData.getMethod().getPatientSizeFactor(suvData)
				/ suvData.getInjectedDose();
		// Decay correction multiplies by 2^(t/T). For example, t = T gives a factor of 2, and a
		// delay of zero skips the step.
		if (!DoubleEquals.equals(timeDiff.doubleValue(), 0.d)) {
			factor *= Math.exp(Math.log(2.d) * timeDiff / suvData.getIsotope().getHalfLife());
		}
		return factor;
	}

	@Override
	public double applyMapping(int originalValue) {
		// NaN values from the modality LUT and from the factor carry through into the result.
		return this.modalityLUT.applyMapping(originalValue) * this.factor;
	}

	@Override
	public double invertMapping(double mappedValue) {
		// Only the SUV factor is undone; the modality LUT is not inverted.
		return mappedValue / this.factor;
	}

	@Override
	public String getUnit() {
		StringBuilder unit = new StringBuilder();
		unit.append(this.method.getUnit());
		unit.append(" (");
		unit.append(method.getName());
		unit.append(')');
		return unit.toString();
	}

	/**
	 * @return the method.
	 */
	public IStandardizedUptakeValueMethod getMethod() {
		return this.method;
	}

	@Override
	public boolean isMonotonic() {
		return this.modalityLUT.isMonotonic();
	}

	/**
	 * Checks if the SUV value mapping is valid.
	 * 
	 * <p>
	 * If the acquisition delay is unknown then the {@link SUVMapping#factor factor} is <code>NaN</code>. 
	 * 
	 * @return
	 * 		<code>true</code> if the value mapping is valid, otherwise <code>false</code>.
	 */
	public boolean isValidMapping() {
		// This also rejects an infinite factor, for example one caused by a zero dose.
		return Double.isFinite(this.factor);
	}

}
