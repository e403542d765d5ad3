/*
 * Collects the inputs for SUV scaling of one image series. Isotope half-life, injected dose and
 * injection time come from the first item of the radiopharmaceutical information sequence. Patient
 * sex, weight, height and the SUV method sit in an ISUVStudyData object, and the patient and
 * method accessors delegate to it. The constructor reads everything once and records whether the
 * dataset alone was complete; setters can then supply missing values, and needsData reports what
 * is still lacking. Per-image acquisition delays come from the DecayCorrectionMethod built from
 * the dataset, and getAcquisitionDelayStatus checks whether a list of images shares one delay.
 */
package com.renvorio.hap.pacs.data.valuemapping;

import com.renvorio.pacs.tools.DateUtilities;
import com.renvorio.pacs.data.shared.code.Code;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.DatePrecision;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class SUVData implements ISUVData {

	/**
	 * Serves both as the threshold below which a dose is read as MBq and as the MBq-to-Bq
	 * multiplier.
	 */
	public static final double MEGABECQUEREL = 1e6;
	/**
	 * Converts between millisecond Date arithmetic and delays expressed in seconds.
	 */
	static final double MILLISECONDS_PER_SECOND = 1000;

	private final ISUVStudyData suvStudyData;

	/**
	 * Set only when the dataset carries a half-life; it stays null when the isotope was looked up
	 * by code, and it keeps its value after setIsotope replaces isotope.
	 */
	private final IIsotope isotopeFromData;

	/**
	 * Isotope whose half-life drives needsData; it starts as isotopeFromData or the code lookup.
	 */
	private IIsotope isotope;

	private Double injectedDose;

	private Date injectionTime;

	/**
	 * When non-null, getAcquisitionDelayStatus reports all delays equal without comparing images.
	 */
	private final Date baseDateTimeOverride;

	private final DecayCorrectionMethod decayCorrectionMethod;
	
	/**
	 * Computed once at construction, so it keeps describing the dataset after setters fill in
	 * missing values.
	 */
	private final boolean isDataFromDicomComplete;

	/**
	 * Passes no base time override and builds the patient data from the same dataset with the
	 * given default method.
	 */
	public SUVData(Attributes attributes, IStandardizedUptakeValueMethod defaultMethod) {
		this(attributes, null, new SUVStudyData(attributes, defaultMethod));
	}

	public SUVData(Attributes attributes, Date baseDateTimeOverride, ISUVStudyData suvStudyData) {
		this.suvStudyData = suvStudyData;

		// An absent or empty sequence yields an empty Attributes, so the lookups below give null
		// instead of failing.
		Attributes injectionData = extractInjectionData(attributes);

		// A half-life stored in the dataset takes precedence; without it the isotope is resolved
		// from the radiopharmaceutical and radionuclide code sequences.
		Double halfLife = getDouble(injectionData, Tag.RadionuclideHalfLife);
		if (halfLife == null) {
			isotopeFromData = null;
			isotope = NamedIsotope.getIsotopeByCode(Code.create(injectionData, Tag.RadiopharmaceuticalCodeSequence),
					Code.create(injectionData, Tag.RadionuclideCodeSequence));
		} else {
			isotopeFromData = SUVIsotope.createIsotopeFromData(halfLife.doubleValue());
			isotope = isotopeFromData;
		}

		// Doses below one million are taken to be in MBq and converted to Bq.
		injectedDose = getDouble(injectionData, Tag.RadionuclideTotalDose);
		// For example, 370 becomes 3.7e8, while a dose of 3.7e8 is left unchanged.
		if ((injectedDose != null) && (injectedDose < MEGABECQUEREL)) {
			injectedDose *= MEGABECQUEREL;
		}

		injectionTime = readInjectionTime(injectionData, attributes);

		this.baseDateTimeOverride = baseDateTimeOverride;
		this.decayCorrectionMethod = DecayCorrectionMethod.create(attributes);
		// Must run last, because needsData reads the injection time, isotope, dose and study data
		// assigned above.
		this.isDataFromDicomComplete = !needsData();
	}

	/**
	 * Copies the study data and both Date fields so that edits to the copy do not reach the
	 * original; the isotope and decay method references are reused as they are.
	 */
	private SUVData(SUVData other) {
		this.suvStudyData = other.suvStudyData.createCopy();
		this.isotopeFromData = other.isotopeFromData;
		this.isotope = other.isotope;
		this.injectedDose = other.injectedDose;
		this.injectionTime = copyDate(other.injectionTime);
		this.baseDateTimeOverride = copyDate(other.baseDateTimeOverride);
		this.decayCorrectionMethod = other.decayCorrectionMethod;
		this.isDataFromDicomComplete = other.isDataFromDicomComplete;
	}

	private static Date copyDate(Date date) {
		return (date == null) ? null : new Date(date.getTime());
	}

	/**
	 * Returns null rather than 0 when the tag is absent, so callers can tell a missing value from
	 * a zero one; a present but empty tag yields the default 0.
	 */
	static Double getDouble(Attributes ds, final int tag) {
		if (ds.contains(tag)) {
			return Double.valueOf(ds.getDouble(tag, 0));
		} else {
			return null;
		}
	}

	private static Attributes extractInjectionData(Attributes attributes) {
		Sequence radiopharmaceuticalInformationSequence = attributes.getSequence(Tag.RadiopharmaceuticalInformationSequence);
		if ((radiopharmaceuticalInformationSequence != null) && !radiopharmaceuticalInformationSequence.isEmpty()) {
			return radiopharmaceuticalInformationSequence.get(0);
		} else {
			return new Attributes();
		}
	}

	/**
	 * Prefers the combined start date-time, otherwise joins the acquisition date with the start
	 * time, and returns null when neither is present.
	 */
	private static Date readInjectionTime(Attributes injectionAttributes, Attributes attributes) {
		Date injectionTime = null;
		if (injectionAttributes.containsValue(Tag.RadiopharmaceuticalStartDateTime)) {
			injectionTime = injectionAttributes.getDate(Tag.RadiopharmaceuticalStartDateTime);
		} else if (injectionAttributes.containsValue(Tag.RadiopharmaceuticalStartTime)) {
			// Date and time are read without time zone correction; the time zone
			// of the dataset is applied to the combined value afterwards.
			Date acquisitionDate = getTimeZoneUncorrectedDate(attributes, Tag.AcquisitionDate, VR.DA);
			Date startTime = applyTimeZoneCorrection(
					DateUtilities.createDateTime(acquisitionDate,
							getTimeZoneUncorrectedDate(injectionAttributes, Tag.RadiopharmaceuticalStartTime, VR.TM)), attributes);

			// Used only to detect a start time that falls after the acquisition.
			Date acquisitionDateTime = ValueMappingUtils.getDateAndTime(Tag.AcquisitionDateAndTime, attributes);

			// A start time that lies after the acquisition is taken to refer to the
			// previous day.
			if ((startTime != null) && (acquisitionDateTime != null) && startTime.after(acquisitionDateTime)) {
				// For example, with acquisition at 00:30 and start time 23:50 on the same
				// acquisition date, 23:50 lies later, so the injection moves to 23:50 of the
				// previous day.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(startTime);
				calendar.add(Calendar.DATE, -1);
				startTime = calendar.getTime();
			}

			injectionTime = startTime;
		}
		return injectionTime;
	}

	/**
	 * Keeps the wall-clock fields of a value parsed in the JVM default zone and reinterprets them
	 * in the dataset's time zone, shifting the instant by the difference between the two zones.
	 */
	private static Date applyTimeZoneCorrection(Date value, Attributes attributes) {
		return Date.from(LocalDateTime.from(value.toInstant().atZone(ZoneId.systemDefault())).atZone(attributes.getTimeZone().toZoneId()).toInstant());
	}

	private static Date getTimeZoneUncorrectedDate(Attributes dataset, int tag, VR vr) {
		String value = dataset.getString(tag);
		if (value == null) {
			return null;
		}
		// Parses in the JVM default zone without offset correction so that the wall-clock fields
		// match the dataset text.
		return vr.toDate(value, TimeZone.getDefault(), 0, false, null, new DatePrecision());
	}

	@Override
	public boolean isDataFromDicomComplete() {
		return this.isDataFromDicomComplete;
	}
	
	@Override
	public final boolean needsData() {
		// True when the injection time is missing, when the half-life or dose is missing or zero,
		// or when the method-specific patient data are incomplete.
		return (injectionTime == null) || isInvalid(isotope.getHalfLife()) || isInvalid(injectedDose) || suvStudyData.needsData();
	}

	/**
	 * Zero counts within the 1e-6 tolerance of ValueMappingUtils.isEqual, so 5e-7 is also invalid.
	 */
	public static boolean isInvalid(Double value) {
		return (value == null) || ValueMappingUtils.isEqual(value, 0.0);
	}

	@Override
	public IStandardizedUptakeValueMethod getMethod() {
		return suvStudyData.getMethod();
	}

	@Override
	public void setMethod(IStandardizedUptakeValueMethod method) {
		this.suvStudyData.setMethod(method);
	}

	@Override
	public PatientSex getPatientSex() {
		return suvStudyData.getPatientSex();
	}

	@Override
	public void setPatientSex(PatientSex patientSex) {
		this.suvStudyData.setPatientSex(patientSex);
	}

	@Override
	public Double getPatientWeight() {
		return suvStudyData.getPatientWeight();
	}

	@Override
	public void setPatientWeight(Double patientWeight) {
		this.suvStudyData.setPatientWeight(patientWeight);
	}

	@Override
	public Double getPatientHeight() {
		return suvStudyData.getPatientHeight();
	}

	@Override
	public void setPatientHeight(Double patientHeight) {
		this.suvStudyData.setPatientHeight(patientHeight);
	}

	@Override
	public IIsotope getIsotopeFromData() {
		return isotopeFromData;
	}

	@Override
	public IIsotope getIsotope() {
		return isotope;
	}

	@Override
	public void setIsotope(IIsotope isotope) {
		// Null is replaced by SUVIsotope.CUSTOM, so the isotope set here is never null.
		if (isotope == null) {
			this.isotope = SUVIsotope.CUSTOM;
		} else {
			this.isotope = isotope;
		}
	}

	@Override
	public Double getInjectedDose() {
		return injectedDose;
	}

	@Override
	public void setInjectedDose(Double injectedDose) {
		// Stored as given, without the MBq conversion that the constructor applies.
		this.injectedDose = injectedDose;
	}

	@Override
	public Date getInjectionTime() {
		return injectionTime;
	}

	@Override
	public Double getAcquisitionDelay(Attributes attributes) {
		return decayCorrectionMethod.getAcquisitionDelay(attributes, this);
	}

	@Override
	public void setAcquisitionDelay(Date acquisitionDate, Double acquisitionDelay) {
		// A null date or delay sets the injection time to null.
		this.injectionTime = calculateInjectionTime(acquisitionDate, acquisitionDelay);
	}

	@Override
	public AcquisitionDelayStatus getAcquisitionDelayStatus(Iterable<Attributes> attributesList) {
		Iterator<Attributes> iterator = attributesList.iterator();
		// Returns UNKNOWN for an empty list or when the decay method lacks data, before any delay
		// is computed.
		if (!iterator.hasNext() || decayCorrectionMethod.needsData(this)) {
			return AcquisitionDelayStatus.UNKNOWN;
		}

		// The list is iterated again from the start in analyzeAcquisitionDelays, so it must
		// support two passes, and the first image is compared with itself.
		Double referenceDelay = getAcquisitionDelay(iterator.next());
		if (referenceDelay == null) {
			return AcquisitionDelayStatus.NULL_VALUES;
		}

		if (baseDateTimeOverride != null) {
			return AcquisitionDelayStatus.ALL_EQUAL;
		}

		return analyzeAcquisitionDelays(attributesList, referenceDelay);
	}

	/**
	 * Stops at the first null or differing delay; equality uses the 1e-6 second tolerance.
	 */
	private AcquisitionDelayStatus analyzeAcquisitionDelays(Iterable<Attributes> attributesList, double referenceDelay) {
		for (Attributes attributes : attributesList) {
			Double delay = getAcquisitionDelay(attributes);
			if (delay == null) {
				return AcquisitionDelayStatus.NULL_VALUES;
			} else if (!ValueMappingUtils.isEqual(delay, referenceDelay)) {
				return AcquisitionDelayStatus.DIFFERENT;
			}
		}

		return AcquisitionDelayStatus.ALL_EQUAL;
	}

	@Override
	public ISUVData createCopy() {
		return new SUVData(this);
	}

	Date getBaseDateTimeOverride() {
		return baseDateTimeOverride;
	}
	
	/**
	 * Gives the delay in seconds, positive when acquisition follows injection; for example, 90
	 * minutes apart gives 5400.0.
	 */
	public static Double calculateAcquisitionDelay(Date acquisitionDate, Date injectionDate) {
		return (acquisitionDate == null) || (injectionDate == null) ? null
				: ((double) (acquisitionDate.getTime() - injectionDate.getTime())) / MILLISECONDS_PER_SECOND;
	}

	/**
	 * Inverse of calculateAcquisitionDelay, with the millisecond product truncated toward zero;
	 * for example, 5400 s moves the acquisition date back by 5,400,000 ms.
	 */
	public static Date calculateInjectionTime(Date acquisitionDate, Double acquisitionDelay) {
		return (acquisitionDate == null) || (acquisitionDelay == null) ? null
				: new Date(acquisitionDate.getTime() - (long) (acquisitionDelay.doubleValue() * MILLISECONDS_PER_SECOND));
	}

}
