package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.listtext.integration.Messages;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Study reading status, either one of the known states or any other raw DICOM value kept under
 * Other.
 */
public final class DicomStudyStatus implements Comparable<DicomStudyStatus> {

	public static enum DicomStudyStatusEnum {
		Unread,
		Reading,
		Read,
		Other;

		public String getDicom() {
			// Unread maps to COMPLETED: a study whose acquisition is completed counts as not yet
			// read. Other returns null here; the raw value lives on DicomStudyStatus.
			if (this == Unread)
				return COMPLETED;
			else if (this == Read)
				return READ;
			else if (this == Reading)
				return READING;
			return null;
		}

		@Override
		public String toString() {
			if (this == Other) return "";
			return Messages.getString(name());
		}
	}

	/**
	 * The dicom value for the unread state
	 */
	public final static String COMPLETED = "COMPLETED";
	/**
	 * The dicom value for the READ state
	 */
	public final static String READ = "READ";
	/**
	 * The dicom value for the reading state
	 */
	public final static String READING = "READING";

	private final DicomStudyStatusEnum state;
	private final String value;

	private DicomStudyStatus(DicomStudyStatusEnum state) {
		this.state = state;
		this.value = null;
	}

	private DicomStudyStatus(String value) {
		this.state = DicomStudyStatusEnum.Other;
		this.value = value;
	}

	public DicomStudyStatusEnum getState() {
		return state;
	}

	/**
	 * Returns the string representation for the status
	 *
	 * @return the localized name of the state, or the raw value for other states
	 */
	@Override
	public String toString() {
		if (state == DicomStudyStatusEnum.Other)
			return value;
		else
			return Messages.getString(state.name());
	}

	public String getDicom() {
		if (state == DicomStudyStatusEnum.Other)
			return value;
		else
			return state.getDicom();
	}

	/**
	 * convert state to impax 6 code (
	 * N none/ untouched
	 * d reading
	 * D read)
	 *
	 * @return the impax 6 code
	 */
	public String getIMPAX6Code() {
		// Unread and Other both map to "N", so converting an Other status to this code and back
		// yields Unread.
		if (state == DicomStudyStatusEnum.Reading) return "d";
		else if (state == DicomStudyStatusEnum.Read) return "D";
		return "N";
	}

	/**
	 * convert impax 6 status code to a status (
	 * Unread
	 * Reading
	 * Read); other codes are parsed via {@link #fromString(String)}
	 *
	 * @return the status for the code
	 */
	public static DicomStudyStatus fromIMPAX6Code2Status(String statusS) {
		// "N" and "r" match in any case, but "d"/"t" mean Reading while "D"/"T" mean Read, so case
		// matters for those. Null input throws NullPointerException here, unlike fromString.
		if (statusS.equalsIgnoreCase("N"))
			return new DicomStudyStatus(DicomStudyStatusEnum.Unread);
		else if (statusS.equals("d") || statusS.equals("t"))
			return new DicomStudyStatus(DicomStudyStatusEnum.Reading);
		else if (statusS.equals("D") || statusS.equals("T") || statusS.equalsIgnoreCase("r"))
			return new DicomStudyStatus(DicomStudyStatusEnum.Read);

		return fromString(statusS);
	}

	/**
	 * Creates a {@link DicomStudyStatus} based on a dicom string. The string can be null.
	 * The values {@link #COMPLETED}, {@link #READ}, {@link #READING} will create the
	 * corresponding enum states {@link DicomStudyStatusEnum}
	 *
	 * @param value the dicom string
	 * @return the status for the value
	 */
	public static DicomStudyStatus fromString(String value) {
		// Null counts as Unread. Matching is case-insensitive, so "read" gives Read, while an
		// unknown value such as "VERIFIED" is kept as Other.
		if (value == null || value.equalsIgnoreCase(COMPLETED))
			return new DicomStudyStatus(DicomStudyStatusEnum.Unread);
		else if (value.equalsIgnoreCase(READ))
			return new DicomStudyStatus(DicomStudyStatusEnum.Read);
		else if (value.equalsIgnoreCase(READING))
			return new DicomStudyStatus(DicomStudyStatusEnum.Reading);
		else
			return new DicomStudyStatus(value);
	}

	public static DicomStudyStatus fromDicomEnum(DicomStudyStatusEnum state) {
		return new DicomStudyStatus(state);
	}

	@Override
	public int compareTo(DicomStudyStatus o) {
		// Orders by enum position (Unread, Reading, Read, Other), and only Other statuses are then
		// ordered by their raw value.
		int result = state.compareTo(o.state);
		if (result == 0) {
			// values in enum same; if other: compare the value as string
			result = StringRepresentationComparator.INSTANCE.compare(value, o.value);
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality follows compareTo so it stays consistent with ordering; hashCode uses the same
		// two fields.
		return obj == this || ((obj instanceof DicomStudyStatus) && (compareTo((DicomStudyStatus) obj) == 0));
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(state);
		builder.append(value);
		return builder.toHashCode();
	}
}
