/*
 * Turns a filter entry into matching keys in a dcm4che query dataset: modifyDataset picks the
 * target (a nested tag path, one fixed private tag, or a plain tag), asks the subclass's
 * convertToDicom for the value, and updateDataset writes it through FilterUtilities.putValue. When
 * the OR-match modifier is on and the target already holds values, the new value is appended to
 * them with backslashes instead of replacing them, so several entries on one attribute combine.
 */
package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.data.shared.filter.FilterModifiers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public abstract class AbstractFilterEntryType implements IFilterEntryType {
	public abstract Object convertToDicom(String[] searchStrings, FilterModifiers modifiers);

	@Override
	public boolean supportsORMatch() {
		return false;
	}
	
	@Override
	public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {
		int tag = fe.getCriterion().getTag();
		int[] tagPath = DicomUtils.getFullTagPath(tag);
		if (tagPath != null) {
			Object search = convertToDicom(fe.getSearchStrings(), modifiers);
			if (search instanceof String && search.equals("*"))
				// a pure wildcard adds no matching key
				return;
			updateDataset(ds, tagPath, search, modifiers);
		}else
			if(tag==4390932){
				ds.setString("dcm4che/archive", 4390932, VR.SH, fe.getSearchStrings());
			}else{
				Object search = convertToDicom(fe.getSearchStrings(), modifiers);
				if (tag != Tag.PatientName && search instanceof String && search.equals("*"))
					// a pure wildcard adds no matching key, except for the patient name
					return;
				updateDataset(ds, tag, search, modifiers);
			}
	}

	private void updateDataset(Attributes dataset, int tag, Object value, FilterModifiers modifiers) {
		String[] originalValues = dataset.getStrings(tag);
		// Example: existing values [CT], new value MR, OR match on: the list becomes [CT, MR] and
		// is written as "CT\MR". The first it.next() cannot fail because the list holds at least
		// one original value.
		if (originalValues != null && originalValues.length > 0 && isORMatchEnabled(modifiers)) {
			List<String> valueList = new ArrayList<String>();
			valueList.addAll(Arrays.asList(originalValues));
			valueList.add(value.toString());
			StringBuilder sb = new StringBuilder();
			Iterator<String> it = valueList.iterator();
			sb.append(it.next());
			while(it.hasNext()) {
				sb.append("\\").append(it.next());
			}
			value = sb.toString();
		}
		FilterUtilities.putValue(value, tag, dataset);
	}
	
	private void updateDataset(Attributes dataset, int[] tagPath, Object value, FilterModifiers modifiers) {
		String[] originalValues = Dcm4cheUtils.getStrings(tagPath, dataset);
		if (originalValues != null && originalValues.length > 0 && isORMatchEnabled(modifiers)) {
			List<String> valueList = new ArrayList<String>();
			valueList.addAll(Arrays.asList(originalValues));
			valueList.add(value.toString());
			StringBuilder sb = new StringBuilder();
			Iterator<String> it = valueList.iterator();
			sb.append(it.next());
			while(it.hasNext()) {
				sb.append("\\").append(it.next());
			}
			value = sb.toString();
		}
		FilterUtilities.putValue(value, tagPath, dataset);
	}
	
	/**
	 * Only an explicit Boolean.TRUE counts; a null modifiers object and an unset value both mean
	 * no OR match.
	 */
	protected boolean isORMatchEnabled(FilterModifiers modifiers) {
		if (modifiers != null) {
			Boolean value = modifiers.getModifierValue(FilterUtilities.OrMatchesSupported);
			return Objects.equals(value, Boolean.TRUE);
		} else {
			return false;
		}
	}

}
