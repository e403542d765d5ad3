package com.renvorio.pacs.impaxee.hanging.attributes;

import com.dordarex.config.xml.minijaxb.AbstractXmlElement;

/**
 * Representation of a generic attribute.
 * This class is more a representation of a dicom-tag than a internal attribute.
 */
public class Attr extends AbstractXmlElement implements Comparable<Attr> {
	/** The XML element name of this attribute representation.*/
	private static final String xmlName = classBaseName(Attr.class);

	// ++++++++++++++++++++++++++++++++++++++++++++++ Tag
	private Integer tag;

	/**
	 * Returns the tag as a string of hexadecimal numbers - with leading zeros.
	 * @return the tag as a string of hexadecimal numbers
	 */
	public String getTag() {
		if( tag != null)
		{
			StringBuilder result = new StringBuilder();
			String hexString = Integer.toHexString( tag.intValue());

			// Pads to eight hex digits, e.g. tag 0x100010 becomes "00100010".
			for (int i = 0; i < (8 - hexString.length()); i++)
			{
				result.append('0');
			}

			result.append( hexString);

			return result.toString();
		} else
		{
			return null;
		}
	}

	/**
	 * Sets the tag from a string of hexadecimal numbers.
	 * @param newVal	the new value
	 */
	public void setTag(String newVal) {
		try {
			tag = Integer.parseInt(newVal, 16);
		} catch (Exception ex) {
			// Values above Integer.MAX_VALUE, such as "FFFE0000", fail the int parse; the long
			// parse then keeps their low 32 bits as a negative int. Unparsable text leaves the tag
			// null.
			try {
				tag = (int) (Long.parseLong(newVal, 16));
			} catch (Exception ex2) {
				tag = null;
			}
		}
	}
	// ++++++++++++++++++++++++++++++++++++++++++++++ /Tag

	/**
	 * Returns the int representation of the tag.
	 * @return the int representation of the tag.
	 */
	public Integer tagAsInt() {
		return (tag);
	}

	/**
	 * Helper to get correctly sorted lists.
	 */
	@Override
	public int compareTo(Attr o) {
		// Null tags sort before every non-null tag.
		if (tag == null) {
			if (o.tagAsInt() == null) {
				return 0;
			} else {
				return -1;
			}
		} else {
			if (o.tagAsInt() == null) {
				return 1;
			}
		}

		return (tagAsInt().compareTo(o.tagAsInt()));
	}

	@Override
	public boolean equals(Object obj) {
		if( obj instanceof Attr)
		{
			// Two Attrs with null tags are equal; hashCode gives a null tag the value 0.
			return tag == null ? ((Attr)obj).tag == null : tag.equals(((Attr)obj).tag);
		} else
		{
			return( false);
		}
	}

	@Override
	public int hashCode() {
		return tag == null ? 0 : tag.hashCode();
	}

	/**
	 * Default constructor
	 */
	public Attr() { }

	/**
	 * Fast-access constructor
	 */
	public Attr(int tag) {
		this.tag = tag;
	}

	public String tagName() {
		return( xmlName);
	}

}
