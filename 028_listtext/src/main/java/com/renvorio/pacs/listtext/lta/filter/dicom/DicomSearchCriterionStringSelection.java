/*
 * Criterion offering one selection set built from a plain string array by
 * FilterSelectionSets.createSelectionSet; its String input is formatted unchanged through
 * toString.
 */
package com.renvorio.pacs.listtext.lta.filter.dicom;

import com.renvorio.pacs.listtext.lta.filter.FilterSelectionSets;
import com.renvorio.pacs.listtext.lta.filter.IFilterSelectionSet;

import org.dcm4che3.data.VR;

public class DicomSearchCriterionStringSelection extends AbstractDicomSearchCriterion {
	
	private IFilterSelectionSet[] selectionSets;
	

	public DicomSearchCriterionStringSelection(int tag, VR vr, String name, String[] selection) {
		super(tag, vr, name);
		this.selectionSets = new IFilterSelectionSet[] { FilterSelectionSets.createSelectionSet(selection) };
	}
	

	@Override
	public IFilterSelectionSet[] getSelectionSets() {
		return selectionSets;
	}


	@Override
	public Class<?> getInputClass() {
		return String.class;
	}
	

	@Override
	public String format(Object input) {
		return input.toString();
	}	
	
}
