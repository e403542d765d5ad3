package com.renvorio.pacs.listtext.lta.filter;

import org.dcm4che3.data.VR;

/**
 * Describes one searchable attribute: its tag and VR, how its input is labelled and validated, and
 * how a value is formatted.
 */
public interface FilterEntryCriterion {
	public int getTag();

	public VR getVR();
	
	public String getName();

	/**
	 * If you have selection sets you need to clone the IFilterSelectionSet
	 */
	public IFilterSelectionSet[] getSelectionSets();

	public boolean isValid(Object obj);

	/**
	 * May contain more than one String, if manual entry is needed
	 */
	public String[] inputLabel();

	public Class<?> getInputClass();

	public String format(Object source);
}
