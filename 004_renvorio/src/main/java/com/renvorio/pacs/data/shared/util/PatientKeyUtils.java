package com.renvorio.pacs.data.shared.util;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * The static class {@link PatientKeyUtils} provides an unified way to create and check PatientKeys. A PatientKey is a
 * unified way to identify a patient.<br>
 * The patient key consists of the:
 * PatientID, the PatientName (not necessary) , the IssuerOfPatientID (not
 * necessary)
 */
public class PatientKeyUtils
{
  /**
   * Older keys separate the PatientID with '_' instead of '|'; the extract methods accept both.
   */
  private static final char LEGACY_DELIMITER = '_';
  private static final char DELIMITER = '|';
  private static final char ISSUER_DELIMITER = '\u00a7';

  /**
   * Generates a PatientKey from a dicom dataset.
   * 
   * @param dataset
   *          the dicom dataset.
   * @return the PatientKey.
   */
  public static String generatePatientKey(Attributes dataset)
  {
    String patientId = dataset.getString(Tag.PatientID, null);
    String issuerPatientId = dataset.getString(Tag.IssuerOfPatientID, null);
    String patientName = dataset.getString(Tag.PatientName, null);

    // Remove trailing ^^^^ if last name and given name are missing in dataset
    if(patientName != null)
    {
      // Example: "Doe^John^^^" becomes "Doe^John", so padded and unpadded names give the same key.
      patientName = StringUtils.stripEnd(patientName, "^");
    }

    return generatePatientKey(patientId, patientName, issuerPatientId);
  }

  /**
   * Generate a PatientKey with the PatientID and the PatientName. <br>
   * The IssuerPatientID is assumed to be null.
   * 
   * @param patientId
   *          the PatientID.
   * @param patientName
   *          the PatientName.
   * @return the PatientKey.
   */
  public static String generatePatientKey(String patientId, String patientName)
  {
    return generatePatientKey(patientId, patientName, null);
  }

  /**
   * Generates a PatientKey to uniquely identify a patient. <br>
   * The input may only consist of the PatientID and optional a PatientName
   * and/or IssuerPatientID.<br>
   * If there is no PatientName, one has to set the parameter to null.
   * 
   * @param patientId
   *          the PatientID.
   * @param patientName
   *          the PatientName.
   * @param issuerPatientId
   *          the IssuerPatientID.
   * @return the PatientKey.
   */
  public static String generatePatientKey(String patientId, String patientName, String issuerPatientId)
  {
    // Format: PatientID, '|', upper-cased name, then '§' and issuer if present. Example: ("123",
    // "Doe^John", "HOSP") gives "123|DOE^JOHN§HOSP". A null PatientID is written as "null".
    StringBuilder sb = new StringBuilder();

    sb.append(patientId);
    sb.append(DELIMITER);

    if(patientName != null)
    {
      // Upper-casing uses the JVM default locale, so keys built under different default locales
      // can differ.
      sb.append(patientName.toUpperCase(Locale.getDefault()));
    }

    if(issuerPatientId != null)
    {
      sb.append(ISSUER_DELIMITER);
      sb.append(issuerPatientId);
    }
    return sb.toString();
  }

  /**
   * Checks if two patientkeys are equal.
   * 
   * @param pk1
   *          the first patientkey.
   * @param pk2
   *          the second patientkey.
   * @return true if they are equal, otherwise false.
   */
  public static boolean patientKeysEquals(String pk1, String pk2)
  {
    if(pk1 == null && pk2 == null)
      return true;

    if(pk1 == null || pk2 == null)
      return false;

    // Exact, case-sensitive comparison; legacy and current formats are not treated as equal.
    return pk1.equals(pk2);
  }

  /**
   * Returns the PatientID of the PatientKey. <br>
   * If their is no valid PatientKey null will be returned.
   * 
   * @param patientKey
   *          the PatientKey.
   * @return the PatientID, or null if there is no PatientID.
   */
  public static String extractPatientId(String patientKey)
  {
    // The legacy '_' is only looked for when no '|' is present. A null key throws
    // NullPointerException.
    int index = patientKey.indexOf(DELIMITER);
    if(index < 0)
      index = patientKey.indexOf(LEGACY_DELIMITER);

    if(index >= 0)
    {
      return patientKey.substring(0, index);
    }
    return null;
  }

  /**
   * Returns the PatientName of the PatientKey. <br>
   * If their is no valid PatientKey null will be returned.
   * 
   * @param patientKey
   *          the PatientKey.
   * @return the PatientName, or null if there is no PatientName.
   */
  public static String extractPatientName(String patientKey)
  {
    // The issuer only counts when its '§' comes after the PatientID delimiter. Example:
    // "123|DOE§HOSP" gives "DOE"; "123|" gives an empty name.
    int issuerNameIndex = patientKey.lastIndexOf(ISSUER_DELIMITER);
    int index = patientKey.indexOf(DELIMITER);

    if(index < 0)
      index = patientKey.indexOf(LEGACY_DELIMITER);

    if(index >= 0)
    {
      String patientName;
      // yeh, unfinished patient Keys are allowed.

      // check for issuer
      if(issuerNameIndex > index)
      {
        patientName = patientKey.substring(index + 1, issuerNameIndex);
      }
      else
      {
        patientName = patientKey.substring(index + 1);
      }

      return patientName;
    }
    return null;
  }

  /**
   * Returns the IssuerPatientID of the PatientKey.
   * 
   * @param patientKey
   *          the PatientKey.
   * @return the IssuerPatientID, or null if there is no IssuerPatientID.
   */
  public static String extractIssuerOfPatientId(String patientKey)
  {
    // Uses the last '§' anywhere in the key, regardless of the PatientID delimiter; a key without
    // one gives null.
    int index = patientKey.lastIndexOf(ISSUER_DELIMITER);
    if(index >= 0)
    {
      return patientKey.substring(index + 1, patientKey.length());
    }
    return null;
  }
}
