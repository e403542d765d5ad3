package com.renvorio.pacs.data.shared.util;

import java.util.Locale;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Helpers to build and parse patient keys. A patient key consists of the
 * patient ID, a delimiter, the upper-cased patient's name and, optionally, the
 * issuer of the patient ID behind an issuer delimiter.
 */
public class PatientKeyUtils {

	/**
	 * Missing attributes become null and are handled by the three-argument overload.
	 */
	public static String generatePatientKey(Attributes attributes) {
		String patientId = attributes.getString(Tag.PatientID, null);
		String issuer = attributes.getString(Tag.IssuerOfPatientID, null);
		String patientName = attributes.getString(Tag.PatientName, null);
		if (patientName != null) {
			// strip trailing empty name components
			if (patientName.endsWith("^^^")) {
				patientName = patientName.substring(0, patientName.length() - "^^^".length());
			}
		}
		return generatePatientKey(patientId, patientName, issuer);
	}

	public static String generatePatientKey(String patientId, String patientName) {
		return generatePatientKey(patientId, patientName, null);
	}

	private static final char LEGACY_DELIMITER = '_';
	private static final char DELIMITER = '|';
	private static final char ISSUER_DELIMITER = '\u00a7';

	public static String generatePatientKey(String patientId, String patientName, String issuerOfPatientId) {
		StringBuilder patientKey = new StringBuilder();
		patientKey.append(patientId);
		patientKey.append(DELIMITER);
		if (patientName != null) {
			// Upper-casing uses the default locale, so the same name can give different keys on
			// machines with different locales.
			patientKey.append(patientName.toUpperCase(Locale.getDefault()));
		}
		if (issuerOfPatientId != null) {
			patientKey.append(ISSUER_DELIMITER);
			patientKey.append(issuerOfPatientId);
		}
		return patientKey.toString();
	}

	/**
	 * Null-tolerant exact comparison; two nulls are equal, and no case or delimiter normalization
	 * is applied.
	 */
	public static boolean patientKeysEquals(String patientKey1, String patientKey2) {
		if (patientKey1 == null && patientKey2 == null) {
			return true;
		}
		if (patientKey1 == null || patientKey2 == null) {
			return false;
		}
		return patientKey1.equals(patientKey2);
	}

	/**
	 * Extracts the patient ID part from a patient key. The remainder of the
	 * patient key should be considered unspecified and not be relied on.
	 * 
	 * @param patientKey
	 *            The patient key to be parsed.
	 * @return The patient ID component of the patient key.
	 */
	public static String extractPatientId(String patientKey) {
		// Keys without '|' are parsed with the legacy '_' delimiter; null is returned if neither
		// is present. A null key throws.
		int delIndex = patientKey.indexOf(DELIMITER);
		if (delIndex < 0) {
			delIndex = patientKey.indexOf(LEGACY_DELIMITER);
		}
		if (delIndex >= 0) {
			return patientKey.substring(0, delIndex);
		}
		return null;
	}

	/**
	 * Extracts the patient's name from a patient key. Note that the
	 * representation of patient names in patient keys does not conform to DICOM
	 * formatting rules, as the patient name is converted to upper case only.
	 * 
	 * @param patientKey
	 *            The patient key to be parsed.
	 * @return The (non-DICOM formatted) patient's name component of the patient
	 *         key.
	 */
	public static String extractPatientName(String patientKey) {
		// The last issuer delimiter is used, so an issuer cannot itself contain it, while a name
		// may.
		int idLocalDelimiterIndex = patientKey.lastIndexOf(ISSUER_DELIMITER);

		int delIndex = patientKey.indexOf(DELIMITER);
		if (delIndex < 0) {
			delIndex = patientKey.indexOf(LEGACY_DELIMITER);
		}
		if (delIndex >= 0) {
			// The issuer delimiter counts only when it follows the ID delimiter; otherwise the
			// whole rest is returned as name.
			if (idLocalDelimiterIndex > delIndex) {
				return patientKey.substring(delIndex + 1, idLocalDelimiterIndex);
			}
			return patientKey.substring(delIndex + 1);
		}
		return null;
	}

	public static String extractIssuerOfPatientId(String patientKey) {
		// The issuer is found independently of the ID delimiter, so this also works for keys
		// without one.
		int idIssuerDelimiterIndex = patientKey.lastIndexOf(ISSUER_DELIMITER);
		if (idIssuerDelimiterIndex >= 0) {
			return patientKey.substring(idIssuerDelimiterIndex + 1, patientKey.length());
		}
		return null;
	}

}
