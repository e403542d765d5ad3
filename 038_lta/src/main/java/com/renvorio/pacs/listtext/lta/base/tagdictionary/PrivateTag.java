package com.renvorio.pacs.listtext.lta.base.tagdictionary;

import java.util.Locale;

import org.dcm4che3.data.VR;

/**
 * tag class for private tags, the vr should be known!
 */
public final class PrivateTag extends DicomTag {

	private static final String xmlName = classBaseName(PrivateTag.class);
	/**
	 * Set by the full constructor and by setName and setVr; the empty constructor leaves them null.
	 */
	private String nameInUpperCase;
	private VR vr;

	/**
	 * Create a PrivateTag using the name, description
	 * tag number and its vr
	 *
	 * @param name
	 * @param descr
	 * @param tagNumber
	 * @param vr - vr is expected
	 */
	public PrivateTag(String name, String descr, Integer tagNumber, VR vr) {
		super(name, descr, tagNumber);
		this.vr = vr;
		// The English locale keeps upper-casing stable across default locales.
		this.nameInUpperCase = name.toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Create an empty PrivateTag
	 */
	public PrivateTag() {
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		this.nameInUpperCase = name.toUpperCase(Locale.ENGLISH);
	}

	/**
	 * @return the name of the private tag in uppercase letters
	 */
	public String nameInUpperCase() {
		return nameInUpperCase;
	}

	/**
	 * @param tagString this should be the name of the private tag
	 * @return true if the names match, else false
	 */
	public boolean representsSameTag(String tagString) {
		// Case-sensitive against the upper-cased name, so the caller must pass an upper-case
		// string.
		return nameInUpperCase.equals(tagString);
	}

	/**
	 * @param tagNumber
	 * @return true if the tagnumbers match, else false
	 */
	public boolean representsSameTag(int tagNumber) {
		return number == tagNumber;
	}

	/**
	 * @param obj can be String, Integer or PrivateTag
	 * @return true if the argument represents the same tag, else false
	 */
	public boolean representsSameTag(Object obj) {
		if (obj instanceof String) {
			return representsSameTag((String) obj);
		}
		if (obj instanceof Integer) {
			return representsSameTag(((Integer) obj).intValue());
		}
		if (obj instanceof PrivateTag) {
			// Private tags are compared by number only.
			return representsSameTag(((PrivateTag) obj).getNumber());
		}
		return false;
	}

	@Override
	public String tagName() {
		return xmlName;
	}

	@Override
	public String getVr() {
		return vr.toString();
	}

	@Override
	public VR getVRType() {
		return vr;
	}

	/**
	 * Unlike a public DicomTag, a private tag cannot take its vr from the dictionary, so it is kept.
	 */
	@Override
	public void setVr(String vr) {
		this.vr = VR.valueOf(vr);
	}
}
