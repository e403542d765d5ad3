/*
 * Works out how long ago a study was taken, using the study date and time from its DICOM object
 * converted to the system time zone, and formats it for display. Ages under 24 hours are shown in
 * hours, and older ones in the value and unit from AgeUtil. The demographics string is shown for
 * every study when the age check is disabled, and otherwise only for studies the checker's script
 * rates as old.
 */
package com.dordarex.jvision.patinfo.studies;

import com.renvorio.hap.pacs.data.AgeUtil;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.base.data.IStudyData;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class StudyAge {

	private final LocalDateTime studyDate;
	private final boolean isVisibleInDemographics;

	public StudyAge(IStudyData study) {
		this.studyDate = getStudyDate(study);
		// Evaluated once when the object is built, so the checker's script runs here and not on
		// each display.
		this.isVisibleInDemographics = !StudyAgeChecker.isEnabled() || StudyAgeChecker.isOldStudy(study);
	}

	static double getStudyAgeInHours(IStudyData study) {
		return getHoursSince(getStudyDate(study));
	}

	private static double getHoursSince(LocalDateTime since) {
		if (since == null) {
			// A missing date yields NaN, which callers must test with Double.isNaN because every
			// comparison with NaN is false.
			return Double.NaN;
		}
		// ChronoUnit.between counts whole hours only, so 90 minutes counts as 1.
		return ChronoUnit.HOURS.between(since, LocalDateTime.now());
	}

	static LocalDateTime getStudyDate(IStudyData study) {
		final Date studyDate = DateTimeUtils.getStudyDateTime(study.getDicomObject());
		if (studyDate == null) {
			return null;
		}
		return studyDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
	}

	public double toHours() {
		return getHoursSince(studyDate);
	}

	public String toDemographicsString() {
		if (isVisibleInDemographics) {
			// Passing null makes demographics show nothing for a missing date, while toString()
			// shows "NaN".
			return toString(null);
		}
		return null;
	}

	@Override
	public String toString() {
		return toString("NaN"); //$NON-NLS-1$
	}

	private String toString(String defaultValue) {
		if (studyDate == null) {
			return defaultValue;
		}
		final long hours = ChronoUnit.HOURS.between(studyDate, LocalDateTime.now());
		// For example, 23 hours gives "23" plus the localized hour text, while 30 hours goes on to
		// AgeUtil.
		if (hours < 24) {
			return toString(hours, Messages.getString("StudyAge.TimePeriod.Hour")); //$NON-NLS-1$
		}
		final AgeUtil.Age age = AgeUtil.calculateAge(studyDate.toLocalDate(), LocalDate.now(), 60, 0, 24);
		return toString(age.getValue(), age.getUnit());
	}

	private String toString(long value, AgeUtil.TimePeriod unit) {
		return toString(value, com.renvorio.pacs.base.util.AgeUtil.formatTimePeriod(unit));
	}

	private String toString(long value, String unit) {
		return new StringBuilder().append(value).append(' ').append(unit).toString();
	}

}
