/*
 * Defines the SUV normalisations. Each turns patient weight, height and sex into the size factor
 * that SUVMapping divides by the injected dose, and states through isValidGender, isValidWeight
 * and isValidHeight which patient fields it needs. The default checks require male or female sex
 * and non-zero weight and height; constants override the checks they do not need. Name, unit and
 * an HTML label are built from the abbreviation and optional variant name, and the legacy subset
 * leaves out LeanBodyMass_Janmahasatian.
 */
package com.renvorio.hap.pacs.data.valuemapping;

import org.apache.commons.lang3.ArrayUtils;

public enum StandardizedUptakeValueMethod implements IStandardizedUptakeValueMethod {
	BodyWeight("bw", Unit.G_PER_ML) {
		@Override
		public boolean isValidGender(IPatientBodyData suvData) {
			return true;
		}

		@Override
		public boolean isValidHeight(IPatientBodyData suvData) {
			return true;
		}

		@Override
		public double getPatientSizeFactor(IPatientBodyData suvData) {
			// Weight in kg times 1000 gives grams, so 70 kg yields 70000.
			return suvData.getPatientWeight() * 1000;
		}
	},
	BodySurfaceArea("bsa", Unit.CM2_PER_ML) {
		@Override
		public boolean isValidGender(IPatientBodyData suvData) {
			return true;
		}

		@Override
		public double getPatientSizeFactor(IPatientBodyData suvData) {
			// For example, 70 kg and 175 cm give 6.083 * 42.29 * 71.84, about 18,480.
			return Math.pow(suvData.getPatientWeight(), 0.425) * Math.pow(suvData.getPatientHeight(), 0.725) * 71.84;
		}
	},
	LeanBodyMass("lbm", Unit.G_PER_ML) {
		@Override
		public double getPatientSizeFactor(IPatientBodyData suvData) {
			// Height is given in cm.

			if (suvData.getPatientHeight() == 0) {
				// A zero height returns 0 before the division by height below.
				return 0;
			}

			final double weightCoefficient;
			final double heightCoefficient;

			// Any sex other than male or female yields 0, matching the default isValidGender,
			// which rejects it.
			switch (suvData.getPatientSex()) {
			case Male:
				weightCoefficient = 1.1;
				heightCoefficient = 128;
				break;

			case Female:
				weightCoefficient = 1.07;
				heightCoefficient = 148;
				break;

			default:
				return 0;
			}

			double weight = suvData.getPatientWeight();

			// For example, a 70 kg, 175 cm male gives 1.1*70 - 128*(70/175)² = 77 - 20.48 = 56.52,
			// so 56520.
			return 1000 * (weightCoefficient * weight - heightCoefficient * squared(weight / suvData.getPatientHeight()));
		}
	},
	LeanBodyMass_Janmahasatian("lbm", "Janma", Unit.G_PER_ML) {
		@Override
		public double getPatientSizeFactor(IPatientBodyData suvData) {
			// Uses the same zero-height and sex guards as LeanBodyMass.
			if (suvData.getPatientHeight() == 0) {
				return 0;
			}
			final double weightCoefficient;
			final double heightCoefficient;

			switch (suvData.getPatientSex()) {
			case Male:
				weightCoefficient = 6680;
				heightCoefficient = 216;
				break;

			case Female:
				weightCoefficient = 8780;
				heightCoefficient = 244;
				break;

			default:
				return 0;
			}

			// For example, a 70 kg, 175 cm male gives 9.27e6*70 / (6680 + 216*70/3.0625) = 6.489e8
			// / 11617, about 55860.
			double weight = suvData.getPatientWeight();

			// Height in cm is converted to metres before squaring. The unit of the result follows from 9.27e6 and the
			// coefficients together.
			return  (9.27e6 * weight) / (weightCoefficient + heightCoefficient * weight / squared(suvData.getPatientHeight() / 100));
		}
	};

	private static enum Unit {
		CM2_PER_ML("cm\u00b2/ml"), //$NON-NLS-1$
		G_PER_ML("g/ml"); //$NON-NLS-1$

		private final String abbreviation;

		private Unit(String abbreviation) {
			this.abbreviation = abbreviation;
		}

		@Override
		public String toString() {
			return abbreviation;
		}
	}

	/**
	 * Builds a new array on each call, so callers may change it freely.
	 */
	public static StandardizedUptakeValueMethod[] valuesLegacy() {
		return new StandardizedUptakeValueMethod[] { BodyWeight, BodySurfaceArea, LeanBodyMass };
	}

	/**
	 * valueOf throws for unknown names first; known names outside the legacy set get their own
	 * exception.
	 */
	public static StandardizedUptakeValueMethod valueOfLegacy(String name) {
		StandardizedUptakeValueMethod value = StandardizedUptakeValueMethod.valueOf(name);
		if (ArrayUtils.contains(valuesLegacy(), value)) {
			return value;
		}
		throw new IllegalArgumentException("No legacy enum constant " + StandardizedUptakeValueMethod.class.getCanonicalName() + '.' + name); //$NON-NLS-1$
	}

	private static double squared(double value) {
		return value * value;
	}

	private final String abbreviation;

	private final String variantName;

	private final Unit unit;

	StandardizedUptakeValueMethod(String abbreviation, Unit unit) {
		this(abbreviation, null, unit);
	}

	StandardizedUptakeValueMethod(String abbreviation, String variantName, Unit unit) {
		this.abbreviation = abbreviation;
		this.variantName = variantName;
		this.unit = unit;
	}

	@Override
	public String getName() {
		// For example, SUVlbm for LeanBodyMass and SUVlbm Janma for the variant.
		StringBuilder sb = new StringBuilder().append("SUV").append(abbreviation); //$NON-NLS-1$
		if (variantName != null) {
			sb.append(' ').append(variantName);
		}
		return sb.toString();
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	@Override
	public String getUnit() {
		return unit.abbreviation;
	}

	@Override
	public boolean isValidGender(IPatientBodyData suvData) {
		PatientSex sex = suvData.getPatientSex();
		return (sex == PatientSex.Male) || (sex == PatientSex.Female);
	}

	@Override
	public boolean isValidWeight(IPatientBodyData suvData) {
		return !SUVData.isInvalid(suvData.getPatientWeight());
	}

	@Override
	public boolean isValidHeight(IPatientBodyData suvData) {
		return !SUVData.isInvalid(suvData.getPatientHeight());
	}

	@Override
	public IStandardizedUptakeValueMethod createCopy() {
		// Constants hold only final fields, so the copy is the same instance.
		return this;
	}

	@Override
	public String toString() {
		// For example, <html>SUV<sub>lbm</sub> (Janma)</html> for the variant.
		StringBuilder sb = new StringBuilder(32);
		sb.append("<html>SUV<sub>");
		sb.append(abbreviation);
		sb.append("</sub>"); //$NON-NLS-1$
		if (variantName != null) {
			sb.append(" (").append(variantName).append(')'); //$NON-NLS-1$
		}
		sb.append("</html>"); //$NON-NLS-1$
		return sb.toString();
	}

	@Override
	public String getKey() {
		// Returns the constant name, which valueOf accepts back.
		return this.name();
	}

}
