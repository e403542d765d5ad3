package com.renvorio.pacs.listtext.lta.base.tagdictionary;

import com.dordarex.config.xml.minijaxb.AbstractXmlElement;

import java.text.Collator;

import org.dcm4che3.data.VR;

/**
 * Ordering and equality both use only the name, so two tags with the same name but different
 * numbers count as the same tag.
 */
public abstract class Tag extends AbstractXmlElement implements Comparable<Tag> {

	/**
	 * The default-locale Collator decides the name order, and the binary search in
	 * PrivateTagDictionary depends on that order.
	 */
	private static Collator collator = Collator.getInstance();

	protected String name;
	protected String description;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * return the VR as a String
	 * 
	 * @return the VR as a String
	 */
	public abstract String getVr();

	/**
	 * return the VR as {@link VR}
	 * 
	 * @return the VR as {@link VR}
	 */
	public abstract VR getVRType();

	/**
	 * set the vr as a String
	 * 
	 * @param vr
	 */
	public abstract void setVr(String vr);

	/**
	 * @return The Description of the Tag
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return The Name of the Tag
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name of the Tag
	 * @param description
	 *            The Description of the Tag
	 */
	public Tag(String name, String description) {
		// A name is required because equals, hashCode and compareTo all depend on it.
		if ((name == null) || (name.length() == 0))
			throw new IllegalArgumentException("Name of an tag can not be empty.");

		this.name = name;
		// A null or empty description falls back to the name, so getDescription never returns null
		// or empty for tags built through this constructor.
		if ((description != null) && (description.length() != 0))
			this.description = description;
		else
			this.description = name;
	}

	/**
	 * This method left-pads a String with '0' characters
	 * 
	 * @param string
	 *            The String that should be padded
	 * @param count
	 *            The minimum length of the return String
	 * @return The new padded String
	 */
	protected String fillWithNull(String string, int count) {
		// Example: fillWithNull("1A", 4) gives "001A". A string already at least count long is
		// returned unchanged.
		StringBuilder result = new StringBuilder(count);
		for (int i = 0; i < (count - string.length()); i++) {
			result.append('0');
		}
		result.append(string);
		return result.toString();
	}

	/**
	 * compare the names of the two tags.
	 * 
	 * @return 0 if the names are equal, a negative value if the name of this tag is before the name of o, a positive
	 *         value if the name of this tag is after the name of o.
	 */
	@Override
	public int compareTo(Tag o) {
		if (this == o)
			return 0;
		// Collator equality can treat names as equal that equals() considers different, so the
		// sort order and equality are not guaranteed to agree.
		return collator.compare(name, o.name);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Tag) {
			Tag tag = (Tag) obj;
			return tag.name.equals(name);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name + ": " + description;
	}

	/**
	 * The no-argument constructor leaves the name and description empty; setName and
	 * setDescription fill them in afterwards.
	 */
	protected Tag() {
		description = "";
		name = "";
	}
}
