package com.dordarex.config.mappingfonts.model.enums;

import com.dordarex.config.xml.minijaxb.AbstractEnumeration;

import java.util.Hashtable;
import java.util.Map;

/**
 * Enumeration representing the style of the font.
 */
public class FontStyle extends AbstractEnumeration {

	private static final int PLAIN_TYPE = 0;
	/**
	 * Font style: plain
	 */
	public static final FontStyle PLAIN = new FontStyle(PLAIN_TYPE, "plain"); //$NON-NLS-1$

	private static final int BOLD_TYPE = 1;
	/**
	 * Font style: bold
	 */
	public static final FontStyle BOLD = new FontStyle(BOLD_TYPE, "bold"); //$NON-NLS-1$

	private static final int ITALIC_TYPE = 2;
	/**
	 * Font style: italic
	 */
	public static final FontStyle ITALIC = new FontStyle(ITALIC_TYPE, "italic"); //$NON-NLS-1$

	private static final int BOLD_ITALIC_TYPE = 3;
	/**
	 * Font style: bold italic
	 */
	public static final FontStyle BOLD_ITALIC = new FontStyle(BOLD_ITALIC_TYPE, "bold-italic"); //$NON-NLS-1$

	private static final Map<String, FontStyle> memberTable = new Hashtable<String, FontStyle>();

	/**
	 * Returns the <code>FontStyle</code> enumeration whose name matches the specified string.
	 * 
	 * @param typeName
	 *            a name of an enumeration constant for <code>FontStyle</code>.
	 * @throws IllegalArgumentException
	 *             if there is no enumeration value that matches the specified string.
	 * @return a <code>FontStyle</code> value.
	 */
	public static FontStyle valueOf(String typeName) {

		FontStyle e = memberTable.get(typeName);
		if (e == null) {
			throw new IllegalArgumentException("Enumeration for FontStyle not found: >" //$NON-NLS-1$
					+ typeName + "<"); //$NON-NLS-1$
		}
		return e;
	}

	/**
	 * Returns the <code>FontStyle</code> enumeration whose <code>int</code> value matches the
	 * specified style.
	 * 
	 * @param style
	 *            a <code>int</code> type value of a constant for <code>FontStyle</code>.
	 * @return a <code>FontStyle</code> value or <code>null</code> if <code>style</code> is not
	 *         valid.
	 */
	public static FontStyle valueOf(long style) {

		FontStyle f = null;
		switch ((int) style) {
		case PLAIN_TYPE:
			f = PLAIN;
			break;
		case BOLD_TYPE:
			f = BOLD;
			break;
		case ITALIC_TYPE:
			f = ITALIC;
			break;
		case BOLD_ITALIC_TYPE:
			f = BOLD_ITALIC;
			break;
		}
		return f;
	}

	private FontStyle(int type, String typeName) {

		super(type, typeName);
	}

	static {

		memberTable.put("plain", PLAIN); //$NON-NLS-1$
		memberTable.put("bold", BOLD); //$NON-NLS-1$
		memberTable.put("italic", ITALIC); //$NON-NLS-1$
		memberTable.put("bold-italic", BOLD_ITALIC); //$NON-NLS-1$
	}
}
