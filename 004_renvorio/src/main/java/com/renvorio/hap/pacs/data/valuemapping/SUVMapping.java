/*
 * Maps stored pixel values to SUV by passing them through the modality LUT and multiplying by one
 * factor fixed at construction from the SUV data and image attributes; the inverse divides by the
 * same factor. The method is captured at construction, so later edits to the data leave this
 * mapping unchanged.
 */
package com.renvorio.hap.pacs.data.valuemapping;

import org.dcm4che3.data.Attributes;

public class SUVMapping extends AbstractValueMapping implements IInvertableValueMapping {

	private final IStandardizedUptakeValueMethod method;

	private final IValueMapping modalityLUT;

	private final double factor;

	public SUVMapping(ISUVData data, IValueMappingProperties valueMappingProperties) {
		this.method = data.getMethod();
		this.modalityLUT = valueMappingProperties.getModalityLUT();
		this.factor = calculateFactor(valueMappingProperties.getAttributes(), data);
	}

	/**
	 * Returns NaN when no delay is known. For example, a delay equal to the half-life doubles the
	 * factor.
	 */
	private static double calculateFactor(Attributes attributes, ISUVData data) {
		Double acquisitionDelay = data.getAcquisitionDelay(attributes);
		if (acquisitionDelay == null) {
			return Double.NaN;
		}
		
		// Patient size factor per injected dose, decay-corrected by
		// 2^(acquisition delay / half-life) with both times in seconds.
			
			double factor = data.getMethod().getPatientSizeFactor(data)/data.getInjectedDose();
			
			if (!ValueMappingUtils.isEqual(acquisitionDelay, 0.0)) {
				factor *= Math.exp(Math.log(2) * acquisitionDelay / data.getIsotope().getHalfLife());
			}
		
		return factor;
	}

	@Override
	public double applyMapping(int value) {
		return modalityLUT.applyMapping(value) * factor;
	}

	@Override
	public double invertMapping(double mappedValue) {
		return mappedValue / factor;
	}

	@Override
	public String getUnit() {
		return new StringBuilder().append(method.getUnit()).append(" (").append(method.getName()).append(')').toString();
	}

	public IStandardizedUptakeValueMethod getMethod() {
		return method;
	}

	@Override
	public boolean isMonotonic() {
		return modalityLUT.isMonotonic();
	}

	/**
	 * False for a NaN or infinite factor, such as one produced by dividing by a zero dose.
	 */
	public boolean isValidMapping() {
		return Double.isFinite(factor);
	}

}
