/*
 * Base DICOM search criterion that holds a tag, its value representation and a display name. Its
 * defaults are for subclasses to override: no selection sets, input class, input labels or
 * formatting (all null), and every input counts as valid.
 */
package com.renvorio.pacs.listtext.lta.filter.dicom;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;
import com.renvorio.pacs.listtext.lta.filter.IFilterSelectionSet;

import org.dcm4che3.data.VR;

public abstract class AbstractDicomSearchCriterion implements FilterEntryCriterion
{
	protected int tag;
	protected String name;
	protected VR vr;


	public AbstractDicomSearchCriterion(int tag, VR vr, String name)
	{
		this.tag = tag;
		this.name = name;
		this.vr = vr;
	}


	@Override
	public int getTag()
	{
		return tag;
	}


	public int getLevel()
	{
		return tag;
	}


	@Override
	public VR getVR()
	{
		return vr;
	}


	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}


	@Override
	public IFilterSelectionSet[] getSelectionSets()
	{
		return null;
	}

	
	/**
	 * Accepts any input, including null; the age and integer criteria narrow this.
	 */
	@Override
	public boolean isValid(Object input)
	{
		return true;
	}
	
	@Override
	public Class<?> getInputClass()
	{
		return null;
	}


	@Override
	public String format(Object input)
	{
		return null;
	}


	@Override
	public String[] inputLabel()
	{
		return null;
	}

}
