package com.renvorio.pacs.listtext.lta.base.tagdictionary;

/**
 * provide additional methods for reading numbers from the DicomTag xml file
 *
 */
public class DicomTagUtil {

	/**
	 * Combines the dicom group and dicom element to dicom storable integer tag
	 *
	 * @param dicomElement
	 * @param dicomGroup
	 * @return
	 */
	public static Integer combineDicomComponentsToInteger(String dicomElement, String dicomGroup) {
		int dicomGroupInt = Integer.valueOf(dicomGroup, 16);
		int dicomElementInt = Integer.valueOf(dicomElement, 16);
		// The group goes into the upper 16 bits, e.g. group "0010" and element "0020" give
		// 0x00100020; a value above FFFF overlaps the group bits.
		return (dicomGroupInt << 16) + dicomElementInt;
	}

	/**
	 * returns a dicom storable integer as an integer by using the dicom group component
	 *
	 * @param dicomNumber
	 * @return
	 */
	public static Integer getDicomGroupAsInteger(Integer dicomNumber) {
		return Integer.valueOf(DicomTagUtil.getDicomGroupAsHex(dicomNumber), 16);
	}

	/**
	 * returns a dicom storable integer as an integer by using the dicom element component
	 *
	 * @param dicomNumber
	 * @return
	 */
	public static Integer getDicomElementAsInteger(Integer dicomNumber) {
		return Integer.valueOf(DicomTagUtil.getDicomElementAsHex(dicomNumber), 16);
	}

	/**
	 * returns a well formatted hex string of the dicom group component
	 *
	 * @param dicomNumber
	 * @return
	 */
	public static String getDicomGroupAsHex(Integer dicomNumber) {
		// Padding to eight hex digits keeps the split position fixed, e.g. 0x00100020 becomes
		// "00100020" and the group is "0010".
		return DicomTagUtil.addZerosAtStart(Integer.toHexString(dicomNumber), 8).substring(0, 4);
	}

	/**
	 * returns a well formatted hex string of the dicom group component
	 *
	 * @param dicomNumber
	 * @return
	 */
	public static String getDicomGroupAsHex(String dicomNumber) {
		// The string is parsed as decimal, not hex.
		return DicomTagUtil.getDicomGroupAsHex(Integer.valueOf(dicomNumber));
	}

	/**
	 * returns a well formatted hex string of the dicom element component
	 *
	 * @param dicomNumber
	 * @return
	 */
	public static String getDicomElementAsHex(Integer dicomNumber) {
		return DicomTagUtil.addZerosAtStart(Integer.toHexString(dicomNumber), 8).substring(4, 8);
	}

	/**
	 * returns a well formatted hex string of the dicom element component
	 *
	 * @param dicomNumber
	 * @return
	 */
	public static String getDicomElementAsHex(String dicomNumber) {
		// The string is parsed as decimal, not hex.
		return DicomTagUtil.getDicomElementAsHex(Integer.valueOf(dicomNumber));
	}

	/**
	 * Strings at or above the requested length are returned unchanged.
	 */
	private static String addZerosAtStart(String string, int count) {
		StringBuilder result = new StringBuilder(count);
		for (int i = 0; i < count - string.length(); i++) {
			result.append('0');
		}
		result.append(string);
		return result.toString();
	}
}
