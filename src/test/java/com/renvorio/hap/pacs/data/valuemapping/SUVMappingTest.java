/*
 * Tests build PET attribute sets with a 70 kg patient weight and a dose of 370 in one
 * radiopharmaceutical item. SUVData gathers these inputs and the acquisition delay, and SUVMapping
 * turns stored values into SUVs and back. The properties stub gives an identity modality LUT and
 * no real-world mappings. The expected values therefore follow only from weight, dose, decay and,
 * for lean body mass, sex and height.
 */
package com.renvorio.hap.pacs.data.valuemapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * Standardized uptake values of PET images: stored value times patient weight per injected dose,
 * corrected for the decay between injection and acquisition.
 */
class SUVMappingTest {

	/**
	 * A half-life in seconds, the unit getAcquisitionDelay returns, so a delay of exactly this
	 * length gives a decay factor of 2.
	 */
	private static final double F18_HALF_LIFE = 6586.2;

	private static Attributes petImage(String decayCorrection) {
		Attributes ds = new Attributes();
		// attenuation and decay corrected
		ds.setString(Tag.CorrectedImage, VR.CS, "ATTN", "DECY");
		ds.setString(Tag.DecayCorrection, VR.CS, decayCorrection);
		ds.setDouble(Tag.PatientWeight, VR.DS, 70);
		ds.setDouble(Tag.FrameReferenceTime, VR.DS, 0);
		Attributes injection = new Attributes();
		injection.setDouble(Tag.RadionuclideHalfLife, VR.DS, F18_HALF_LIFE);
		// 370 is taken as MBq
		injection.setDouble(Tag.RadionuclideTotalDose, VR.DS, 370);
		ds.newSequence(Tag.RadiopharmaceuticalInformationSequence, 1).add(injection);
		return ds;
	}

	private static IValueMappingProperties properties(Attributes ds) {
		return new IValueMappingProperties() {
			@Override
			public IValueMapping getModalityLUT() {
				return IdentityValueMapping.INSTANCE;
			}

			@Override
			public Date getAcquisitionDateTime() {
				return ds.getDate(Tag.AcquisitionDateAndTime);
			}

			@Override
			public Iterable<? extends IValueMapping> getRealWorldValueMappings() {
				return Collections.emptyList();
			}

			@Override
			public Attributes getAttributes() {
				return ds;
			}
		};
	}

	@Test
	void mapsStoredValuesToBodyWeightSUV() {
		Attributes ds = petImage("START");
		ds.getNestedDataset(Tag.RadiopharmaceuticalInformationSequence)
				.setString(Tag.RadiopharmaceuticalStartDateTime, VR.DT, "20240101100000");
		// acquired one half-life after the injection
		ds.setString(Tag.AcquisitionDate, VR.DA, "20240101");
		// From 10:00:00 to 11:49:46.200 is 1 h 49 min 46.2 s, which is 6586.2 s, exactly
		// F18_HALF_LIFE.
		ds.setString(Tag.AcquisitionTime, VR.TM, "114946.200");
		SUVData data = new SUVData(ds, StandardizedUptakeValueMethod.BodyWeight);
		assertTrue(data.isDataFromDicomComplete());
		assertEquals(F18_HALF_LIFE, data.getAcquisitionDelay(ds), 0.01);

		SUVMapping mapping = new SUVMapping(data, properties(ds));
		assertTrue(mapping.isValidMapping());
		// 1000 Bq/ml * 70000 g / 3.7e8 Bq, doubled by one half-life of decay
		assertEquals(1000 * 70000.0 / 3.7e8 * 2, mapping.applyMapping(1000), 1e-6);
		assertEquals(1000, mapping.invertMapping(mapping.applyMapping(1000)), 1e-6);
	}

	@Test
	void takesAnInjectionTimeAfterTheAcquisitionFromThePreviousDay() {
		Attributes ds = petImage("START");
		ds.getNestedDataset(Tag.RadiopharmaceuticalInformationSequence)
				.setString(Tag.RadiopharmaceuticalStartTime, VR.TM, "233000");
		ds.setString(Tag.AcquisitionDate, VR.DA, "20240102");
		ds.setString(Tag.AcquisitionTime, VR.TM, "001500");
		SUVData data = new SUVData(ds, StandardizedUptakeValueMethod.BodyWeight);
		assertEquals(45 * 60, data.getAcquisitionDelay(ds), 0.01);
	}

	@Test
	void needsTheInjectionTimeUnlessDecayIsCorrectedToAdministration() {
		Attributes ds = petImage("START");
		// With START decay correction and no injection time the delay cannot be computed, so the
		// data are incomplete, the delay is null and the mapping is invalid.
		SUVData data = new SUVData(ds, StandardizedUptakeValueMethod.BodyWeight);
		assertFalse(data.isDataFromDicomComplete());
		assertNull(data.getAcquisitionDelay(ds));
		assertFalse(new SUVMapping(data, properties(ds)).isValidMapping());

		Attributes admin = petImage("ADMIN");
		SUVMapping mapping = new SUVMapping(new SUVData(admin, StandardizedUptakeValueMethod.BodyWeight), properties(admin));
		assertTrue(mapping.isValidMapping());
		// ADMIN needs no injection time, and the expected value carries no decay factor: 1000 *
		// 70000 / 3.7e8, about 189.19.
		assertEquals(1000 * 70000.0 / 3.7e8, mapping.applyMapping(1000), 1e-6);
	}

	@Test
	void takesTheJanmahasatianLeanBodyMassWithTheBodyMassIndexInMetres() {
		Attributes ds = petImage("ADMIN");
		ds.setString(Tag.PatientSex, VR.CS, "M");
		ds.setDouble(Tag.PatientSize, VR.DS, 1.75);
		SUVMapping mapping = new SUVMapping(new SUVData(ds, StandardizedUptakeValueMethod.LeanBodyMass_Janmahasatian), properties(ds));
		assertTrue(mapping.isValidMapping());
		// 9270 * 70 kg / (6680 + 216 * BMI), BMI = 70 kg / (1.75 m)^2, about 55.9 kg
		double leanBodyMassInGrams = 1000 * 9270 * 70 / (6680 + 216 * 70 / (1.75 * 1.75));
		assertEquals(1000 * leanBodyMassInGrams / 3.7e8, mapping.applyMapping(1000), 1e-6);
	}

	@Test
	void lutWithoutFirstValueMappedGivesNoValuePastItsEnd() {
		Attributes item = new Attributes();
		item.setDouble(Tag.RealWorldValueLUTData, VR.FD, 1, 2, 3);
		Attributes ds = new Attributes();
		ds.newSequence(Tag.RealWorldValueMappingSequence, 1).add(item);
		RealWorldValueMapping mapping = RealWorldValueMapping.create(ds, i -> "LUT").get(0);
		// With no first mapped value set, input 5 lies past the three table entries and is
		// expected to give NaN rather than an end value.
		assertTrue(Double.isNaN(mapping.applyMapping(5)));
	}
}
