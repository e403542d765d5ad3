package com.renvorio.pacs.data.shared.valuemapping;

import com.renvorio.pacs.tools.DateUtilities;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.tools.DoubleEquals;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.DatePrecision;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * This class holds and checks the required data for a successful transforming of standardized uptake values.
 */
public class SUVData implements ISUVData {
	/**
	 * There are 1000000 Bq in one MBq.
	 */
	public static final double MEGABECQUEREL = 1.0e6d;
	static final double MILLISECONDS_PER_SECOND = 1000d;

	private final ISUVStudyData suvStudyData;
	private final IIsotope isotopeFromData;
	private IIsotope isotope;
	private Double injectedDose;
	private Date injectionTime;
	private final Date baseDateTimeOverride;
	private final DecayCorrectionMethod decayCorrectionMethod;

	private final boolean isDataFromDicomComplete;

	/**
	 * Constructs a new SUVData object.
	 *
	 * @param dcm
	 * 		the current study attributes containing the MetaInformation 
	 * 		needed to find the values PatientSex, PatientWeight, and so on.
	 * @param defaultMethod
	 * 		the default standard we use, {@link IStandardizedUptakeValueMethod}.
	 */
	public SUVData(Attributes dcm, IStandardizedUptakeValueMethod defaultMethod) {
		this(dcm, null, new SUVStudyData(dcm, defaultMethod));
	}

	/**
	 * Constructs a new SUVData object.
	 * 
	 * <p> This constructor uses the provided date as base time and differs per definition from 
	 * 		{@link #SUVData(Attributes dcm, IStandardizedUptakeValueMethod defaultMethod) this constructor}!
	 *
	 * @param dcm
	 * 		the current study attributes containing the MetaInformation 
	 * 		needed to find the values PatientSex, PatientWeight, and so on.
	 * @param baseDateTimeOverride
	 * 		a base date time that will override some (probably non existing) date. Can be <code>null</code>.
	 * @param suvStudyData
	 * 		the study data needed for the suv calculation of the study.
	 */
	public SUVData(Attributes dcm, Date baseDateTimeOverride, ISUVStudyData suvStudyData) {
		this.suvStudyData = suvStudyData;
		Attributes injectionData = extractInjectionData(dcm);
		Double halfLife = getDouble(injectionData, Tag.RadionuclideHalfLife);
		if (halfLife == null) {
			this.isotopeFromData = null;
			// This can yield an isotope whose half life is null; needsData() then reports that
			// data is missing.
			this.isotope = NamedIsotope.getIsotopeByCode(
					Code.create(injectionData, Tag.RadiopharmaceuticalCodeSequence),
					Code.create(injectionData, Tag.RadionuclideCodeSequence));
		} else {
			this.isotopeFromData = SUVIsotope.createIsotopeFromData(halfLife.doubleValue());
			this.isotope = isotopeFromData;
		}
		this.injectedDose = getDouble(injectionData, Tag.RadionuclideTotalDose);
		// A dose below 1e6 is taken to be in MBq and scaled to Bq. For example, 370 becomes 3.7e8,
		// while 3.7e8 is left as it is.
		if (injectedDose != null && injectedDose.doubleValue() < MEGABECQUEREL) {
			injectedDose = Double.valueOf(injectedDose.doubleValue() * MEGABECQUEREL);
		}
		// This must run before DecayCorrectionMethod.create, so the injection time is set before
		// any delay is computed.
		this.injectionTime = readInjectionTime(injectionData, dcm);
		this.baseDateTimeOverride = baseDateTimeOverride;
		this.decayCorrectionMethod = DecayCorrectionMethod.create(dcm);
		// This is captured once at construction, so later setters change needsData() but not this
		// flag.
		this.isDataFromDicomComplete = !needsData();
	}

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

	private static Date copyDate(Date toCopy) {
		if (toCopy == null) {
			return null;
		}
		return new Date(toCopy.getTime());
	}

	static Double getDouble(Attributes dcm, int tag) {
		if (dcm.contains(tag)) {
			return Double.valueOf(dcm.getDouble(tag, 0d));
		}
		return null;
	}

	private static Attributes extractInjectionData(Attributes dcm) {
		Sequence sequence = dcm.getSequence(Tag.RadiopharmaceuticalInformationSequence);
		if (sequence != null && !sequence.isEmpty()) {
			// Only the first radiopharmaceutical item is used. Without one, an empty Attributes
			// makes every lookup report absent values.
			return sequence.get(0);
		}
		return new Attributes();
	}

	private static Date readInjectionTime(Attributes injectionData, Attributes attributes) {
		final Date injection;
		if(injectionData.containsValue(Tag.RadiopharmaceuticalStartDateTime)) {
			injection = injectionData.getDate(Tag.RadiopharmaceuticalStartDateTime);
		} else if (injectionData.containsValue(Tag.RadiopharmaceuticalStartTime)) {
			// date and time are read without time zone correction and combined,
			// the time zone of the attributes is applied to the combined value afterwards.
			Date acquisitionDateNotTimeZoneCorrected = getTimeZoneUncorrectedDate(attributes, Tag.AcquisitionDate, VR.DA);
			// Both values are parsed in the default zone and then moved to the zone of the
			// attributes, so their date and time fields combine without an offset shift.
			Date radiopharmaceuticalStartTimeNotTimezoneCorrected = getTimeZoneUncorrectedDate(injectionData, Tag.RadiopharmaceuticalStartTime, VR.TM);
			final Date calcultedDate = DateUtilities.createDateTime(acquisitionDateNotTimeZoneCorrected, radiopharmaceuticalStartTimeNotTimezoneCorrected);
			injection = applyTimeZoneCorrection(calcultedDate, attributes);
			// check if the injection was before midnight
			final Date acquisitionDateTime = ValueMappingUtils.getDateAndTime(Tag.AcquisitionDateAndTime, attributes);
			// Only a start time is known, so an injection that falls after the acquisition must
			// have been on the previous day; one day is subtracted.
			if(injection != null && acquisitionDateTime != null && injection.after(acquisitionDateTime)) {
				final Calendar tmp = Calendar.getInstance();
				tmp.setTime(injection);
				tmp.add(Calendar.DAY_OF_MONTH, -1);
				return tmp.getTime();
			}
		} else {
			injection = null;
		}
		return injection;
	}

	private static Date applyTimeZoneCorrection(Date dateTime, Attributes attributes) {
		// This reinterprets the wall-clock fields in the attributes' zone. The instant changes by
		// the difference between the two zones.
		final LocalDateTime localDateTime = LocalDateTime.from(dateTime.toInstant().atZone(ZoneId.systemDefault()));
		final ZoneId attributesZoneId = attributes.getTimeZone().toZoneId();
		final ZonedDateTime timeZoneCorrectedDateTime = localDateTime.atZone(attributesZoneId);
		return Date.from(timeZoneCorrectedDateTime.toInstant());
	}

	private static Date getTimeZoneUncorrectedDate(Attributes attributes, int tag, VR vr) {
		String value = attributes.getString(tag);
		if(value == null) {
			return null;
		}
		final Date dateTime = vr.toDate(value, TimeZone.getDefault(), 0, false, null, new DatePrecision());
		return dateTime;
	}

	@Override
	public boolean isDataFromDicomComplete() {
		return isDataFromDicomComplete;
	}

	@Override
	public final boolean needsData() {
		return injectionTime == null
				|| isInvalid(isotope.getHalfLife())
				|| isInvalid(injectedDose)
				|| suvStudyData.needsData();
	}

	/**
	 * Checks if a {@link Double} value is <code>null</code> or zero. The {@link Double} value real value is also checked for zero.
	 * @param value the {@link Double} value to check
	 * @return <code>true</code> if value is <code>null</code> or zero, otherwise <code>false</code>
	 */
	public static boolean isInvalid(Double value) {
		return value == null || DoubleEquals.equals(value.doubleValue(), 0d);
	}

	@Override
	public IStandardizedUptakeValueMethod getMethod() {
		return suvStudyData.getMethod();
	}

	@Override
	public void setMethod(IStandardizedUptakeValueMethod method) {
		suvStudyData.setMethod(method);
	}

	@Override
	public PatientSex getPatientSex() {
		return suvStudyData.getPatientSex();
	}

	@Override
	public void setPatientSex(PatientSex sex) {
		suvStudyData.setPatientSex(sex);
	}

	@Override
	public Double getPatientWeight() {
		return suvStudyData.getPatientWeight();
	}

	@Override
	public void setPatientWeight(Double weight) {
		suvStudyData.setPatientWeight(weight);
	}

	@Override
	public Double getPatientHeight() {
		return suvStudyData.getPatientHeight();
	}

	@Override
	public void setPatientHeight(Double height) {
		suvStudyData.setPatientHeight(height);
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
		// A null isotope is turned into an editable custom one with no half life, so getIsotope
		// never returns null after a set.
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
		this.injectedDose = injectedDose;
	}

	@Override
	public Date getInjectionTime() {
		return injectionTime;
	}

	@Override
	public Double getAcquisitionDelay(Attributes image) {
		return decayCorrectionMethod.getAcquisitionDelay(image, this);
	}

	@Override
	public void setAcquisitionDelay(Date acquisitionDateTime, Double decayCorrectionDelay) {
		injectionTime = calculateInjectionTime(acquisitionDateTime, decayCorrectionDelay);
	}

	@Override
	public AcquisitionDelayStatus getAcquisitionDelayStatus(Iterable<Attributes> images) {
		Iterator<Attributes> iter = images.iterator();
		if (!iter.hasNext() || decayCorrectionMethod.needsData(this)) {
			return AcquisitionDelayStatus.UNKNOWN;
		}
		Double firstAcquisitionDelay = getAcquisitionDelay(iter.next());
		if (firstAcquisitionDelay == null) {
			return AcquisitionDelayStatus.NULL_VALUES;
		}
		// With an override base time, all images are reported equal after the first delay is
		// known.
		if (this.baseDateTimeOverride != null) {
			return AcquisitionDelayStatus.ALL_EQUAL;
		}
		return analyzeAcquisitionDelays(images, firstAcquisitionDelay.doubleValue());
	}

	private AcquisitionDelayStatus analyzeAcquisitionDelays(Iterable<Attributes> images,
			double referenceAcquisitionDelay) {
		// The first image is checked again here, which is harmless because it compares equal to
		// itself.
		for (Attributes image : images) {
			Double acquisitionDelay = getAcquisitionDelay(image);
			if (acquisitionDelay == null) {
				return AcquisitionDelayStatus.NULL_VALUES;
			}
			if (!DoubleEquals.equals(acquisitionDelay.doubleValue(), referenceAcquisitionDelay)) {
				return AcquisitionDelayStatus.DIFFERENT;
			}
		}
		return AcquisitionDelayStatus.ALL_EQUAL;
	}

	@Override
	public ISUVData createCopy() {
		return new SUVData(this);
	}

	/**
	 * Gets the base date time override.
	 * @return the base date time override, otherwise <code>null</code> if not specified.
	 */
	 Date getBaseDateTimeOverride() {
		return baseDateTimeOverride;
	}

	/**
	 * Calculates the acquisition delay
	 * @param acquisitionDateTime the acquisition date and time
	 * @param injectionTime the time of the injection
	 * @return the acquisition delay (in seconds) or <code>null</code> if any dateTime parameter is <code>null</code>
	 */
	public static Double calculateAcquisitionDelay(Date acquisitionDateTime, Date injectionTime) {
		if (acquisitionDateTime == null || injectionTime == null) {
			return null;
		}
		// Positive when the acquisition follows the injection. For example, a 90 min gap gives
		// 5400.0 seconds.
		return Double.valueOf((acquisitionDateTime.getTime() - injectionTime.getTime()) / MILLISECONDS_PER_SECOND);
	}

	/**
	 * Calculates the injection time
	 * @param acquisitionDateTime the acquisition date and time
	 * @param acquisitionDelay the delay between injection and acquisition (in seconds)
	 * @return the injection time (calculated with the double value of acquisitionDelay) or <code>null</code> if any parameter is <code>null</code>
	 */
	public static Date calculateInjectionTime(Date acquisitionDateTime, Double acquisitionDelay) {
		if (acquisitionDateTime == null || acquisitionDelay == null) {
			return null;
		}
		// Fractions of a millisecond are truncated by the long cast.
		return new Date(acquisitionDateTime.getTime() - (long) (acquisitionDelay * MILLISECONDS_PER_SECOND));
	}

}
