package com.renvorio.pacs.impaxee.hanging.attributes;

/**
 * Enumeration defining the hierarchy-level of an attribute.
 */
public enum AttributeFilterLevel {
	/**
	 * These indices are used as slots in a four-element array in AttributeFilter and must stay 0
	 * to 3.
	 */
	PATIENTLEVEL 	( 0),
	STUDYLEVEL 		( 1),
	SERIESLEVEL 	( 2),
	INSTANCELEVEL 	( 3);

	private int index;

	/**
	 * Fast-access Constructor
	 * @param index
	 */
	private AttributeFilterLevel(int index)
	{
		this.index = index;
	}

	/**
	 * Returns the index assigned
	 * to this level.
	 * @return the index assigned
	 * to this level.
	 */
	public int getIndex()
	{
		return( index);
	}
}
