package com.renvorio.pacs.listtext.lta.base.tagdictionary;

import java.util.Arrays;
import java.util.List;

import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.TagUtils;

/**
 * This class represents one dicom tag using its tag number,
 * tag name and the description of the tag
 *
 */
public class DicomTag extends Tag {

	/**
	 * The same name is shared by all instances; PrivateTag overrides tagName with its own.
	 */
	private static final String xmlName = classBaseName(DicomTag.class);

	protected int number;

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	/**
	 * Create a DicomTag using the given name, description
	 * and tag number without VR
	 *
	 * @param name
	 * @param description
	 * @param number
	 */
	public DicomTag(String name, String description, Integer number) {
		super(name, description);
		setNumber(number);
	}

	/**
	 * Create an empty DicomTag.
	 */
	public DicomTag() {
		// An empty tag uses -1 as its number until a number is set.
		number = -1;
	}

	/**
	 * @return the number as a well formatted string in the form (0000,0000)
	 */
	public String tagNumberAsFormatedString() {
		return TagUtils.toString(number);
	}

	public String tagName() {
		return xmlName;
	}

	@Override
	public String getVr() {
		// Fails with an exception if the dictionary has no VR for the number, because toString is
		// called on the result.
		return ElementDictionary.vrOf(number, null).toString();
	}

	@Override
	public VR getVRType() {
		return ElementDictionary.vrOf(number, null);
	}

	@Override
	public String toString() {
		return tagNumberAsFormatedString() + ": " + description; //$NON-NLS-1$
	}

	/**
	 * Since we derive our Vr from the DicomTag Database here the setVR does nothing
	 *
	 * @param vr vr will be ignored
	 */
	@Override
	public void setVr(String vr) {
		//set nothing
	}

	/**
	 * Extracts the tags from the List and returns the tag numbers as a sorted Array
	 *
	 * @param tags List of DicomTags
	 * @return array of the tag numbers
	 */
	public static int[] extractTags(List<DicomTag> tags) {
		// The result is a new sorted array and the input list stays unchanged; an empty list gives
		// an empty array.
		int[] ntags = new int[tags.size()];
		for (int i = 0; i < tags.size(); i++) {
			ntags[i] = tags.get(i).number;
		}
		Arrays.sort(ntags);
		return ntags;
	}

}
