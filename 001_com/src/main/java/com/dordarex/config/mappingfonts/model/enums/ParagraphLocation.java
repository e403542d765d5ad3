package com.dordarex.config.mappingfonts.model.enums;

import com.dordarex.config.xml.minijaxb.AbstractEnumeration;

import java.util.Hashtable;
import java.util.Map;

/**
 * The <code>ParagraphLocation</code> enumeration defines the possible locations of the paragraph
 * for (sub)page-paragraph annotations.
 */
public class ParagraphLocation extends AbstractEnumeration {

 // declare the enumeration (type, name) pairs
	
	private static final int TOPLEFT_TYPE = 0;
	/**
	 * Paragraph location: top left
	 */
	public static final ParagraphLocation TOPLEFT = new ParagraphLocation(TOPLEFT_TYPE, "topleft"); //$NON-NLS-1$

	private static final int TOPRIGHT_TYPE = 1;
	/**
	 * Paragraph location: top right
	 */
	public static final ParagraphLocation TOPRIGHT = new ParagraphLocation(TOPRIGHT_TYPE,
			"topright"); //$NON-NLS-1$

	private static final int BOTTOMLEFT_TYPE = 2;
	/**
	 * Paragraph location: bottom left
	 */
	public static final ParagraphLocation BOTTOMLEFT = new ParagraphLocation(BOTTOMLEFT_TYPE,
			"bottomleft"); //$NON-NLS-1$

	private static final int BOTTOMRIGHT_TYPE = 3;
	/**
	 * Paragraph location: bottom right
	 */
	public static final ParagraphLocation BOTTOMRIGHT = new ParagraphLocation(BOTTOMRIGHT_TYPE,
			"bottomright"); //$NON-NLS-1$


	private static final Map<String, ParagraphLocation> memberTable = new Hashtable<String, ParagraphLocation>();

	/**
	 * Returns the enumeration whose name matches the specified string.
	 * 
	 * @param typeName
	 *            a name of a enumeration constant 
	 * @throws IllegalArgumentException
	 *             if there is no enumeration value that matches the specified string
	 * @return a value of the ParagraphLocation enumeration
	 */
	public static ParagraphLocation valueOf(String typeName) {

		ParagraphLocation p = memberTable.get(typeName);
		if (p == null) {
			throw new IllegalArgumentException("Enumeration for ParagraphLocation not found: >" //$NON-NLS-1$
				+ typeName + "<"); //$NON-NLS-1$
		}
		return p;
	}

  private ParagraphLocation(int type, String name) {
		super(type, name);
  }

  static {
    // add all enumeration 'name' strings to the member table
		
		memberTable.put("topleft", TOPLEFT); //$NON-NLS-1$
		memberTable.put("topright", TOPRIGHT); //$NON-NLS-1$
		memberTable.put("bottomleft", BOTTOMLEFT); //$NON-NLS-1$
		memberTable.put("bottomright", BOTTOMRIGHT); //$NON-NLS-1$
	}
}
