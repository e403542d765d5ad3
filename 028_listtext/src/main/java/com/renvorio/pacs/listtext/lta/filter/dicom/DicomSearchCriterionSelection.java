/*
 * Criterion offering exactly one selection set, wrapped in a one-element array, and formatting a
 * chosen value with toString.
 */
package com.renvorio.pacs.listtext.lta.filter.dicom;

import com.renvorio.pacs.listtext.lta.filter.IFilterSelectionSet;
import com.renvorio.pacs.listtext.lta.filter.IFilterSelectionSetItem;

import org.dcm4che3.data.VR;

public class DicomSearchCriterionSelection extends AbstractDicomSearchCriterion {
	
	private IFilterSelectionSet[] selectionSets;

	public DicomSearchCriterionSelection(int tag, VR vr, String name, IFilterSelectionSet selectionSet) {
		super(tag, vr, name);
		this.selectionSets = new IFilterSelectionSet[] { selectionSet };
	}


	@Override
	public IFilterSelectionSet[] getSelectionSets() {
		return selectionSets;
	}


	@Override
	public Class<?> getInputClass() {
		// The input type is the runtime class of the first item's value in the first set, with
		// Object as the fallback when there are no items, so the type follows the set's contents.
		if (selectionSets != null && selectionSets.length > 0) {
			IFilterSelectionSetItem[] items = selectionSets[0].getSelectionItems();
			if (items != null && items.length > 0) {
				return items[0].getValue().getClass();
			}
		}
		return Object.class;
	}
	

	@Override
	public String format(Object input) {
		return input.toString();
	}

}
