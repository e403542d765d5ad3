/*
 * Static helpers that build split and sort field entries from DICOM tags, either from the whole
 * TagDictionary or from the C-FIND tag set of the AttributeFilterRegistry. The reference-list
 * variants keep only the caller's own field objects whose tags are in that set, so their existing
 * settings are preserved. Hanging lists are sorted with one shared comparator, while the
 * full-dictionary lists keep dictionary order. filterSplitFields removes entries from a source
 * list by tag.
 */
package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.impaxee.attributefilter.AttributeFilterRegistry;
import com.renvorio.pacs.impaxee.splitsort.model.xml.AbstractSplitSortField;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitField;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.listtext.lta.util.StringRepresentationComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class SplitAndSortUtils {

	/**
	 * One shared comparator for all four hanging-key lists, so they are ordered the same way.
	 */
	private static final StringRepresentationComparator splitSortFieldComparator = StringRepresentationComparator.INSTANCE;

	/**
	 * Creates one SortField per dictionary tag with only the tag number set, in dictionary order
	 * and unsorted.
	 */
	public static List<SortField> getAllSortKeyEntries() {

		DicomTag[] tags = TagDictionary.getInstance().getAllTags();
		List<SortField> result = new ArrayList<>();
		for (DicomTag tag : tags) {
			SortField sortField = new SortField();
			sortField.setTag(tag.getNumber());
			result.add(sortField);
		}
		return result;
	}

	public static List<SplitField> getAllSplitKeyEntries() {
		DicomTag[] tags = TagDictionary.getInstance().getAllTags();
		List<SplitField> result = new ArrayList<>();
		for (DicomTag tag : tags) {
			// Null entries in the tag array are skipped here.
			if (tag != null) {
				SplitField splitField = new SplitField();
				splitField.setTag(tag.getNumber());
				result.add(splitField);
			}
		}
		return result;
	}

	/**
	 * Returns the caller's own reference objects rather than new fields. Example: reference tags
	 * {A, B, C} and C-FIND tags {B, C, D} give the reference fields for B and C, sorted; D is
	 * dropped because no reference field has that tag.
	 */
	public static List<SortField> getListHangingSortKeys(List<SortField> referenceSortFields) {

		TreeMap<Integer, SortField> referenceSortFieldsMap = new TreeMap<>();
		for (SortField sortField : referenceSortFields) {
			// Keyed by tag number, so if two reference fields share a tag, the later one wins.
			referenceSortFieldsMap.put(sortField.getTag(), sortField);
		}


		Set<DicomTag> availableTagsForHangings = AttributeFilterRegistry.getInstance().getCFindTags();
		List<SortField> result = new ArrayList<>();
		for (DicomTag tag : availableTagsForHangings) {
			SortField sortField = referenceSortFieldsMap.get(tag.getNumber());
			if(sortField != null) {
				result.add(sortField);
			}
		}
		Collections.sort(result, splitSortFieldComparator);
		return result;
	}

	/**
	 * Without a reference list, a new SortField with only its tag set is created for every C-FIND
	 * tag.
	 */
	public static List<SortField> getListHangingSortKeys() {
		Set<DicomTag> availableTagsForHangings = AttributeFilterRegistry.getInstance().getCFindTags();
		List<SortField> result = new ArrayList<>();
		for (DicomTag tag : availableTagsForHangings) {
			SortField sortField = new SortField();
			sortField.setTag(tag.getNumber());
			result.add(sortField);
		}
		Collections.sort(result, splitSortFieldComparator);
		return result;
	}
	
	public static List<SplitField> getListHangingSplitKeys() {
		Set<DicomTag> availableTagsForHangings = AttributeFilterRegistry.getInstance().getCFindTags();
		List<SplitField> result = new ArrayList<>();
		for (DicomTag tag : availableTagsForHangings) {
			SplitField splitField = new SplitField();
			splitField.setTag(tag.getNumber());
			result.add(splitField);
		}
		Collections.sort(result, splitSortFieldComparator);
		return result;
	}

	/**
	 * Mirrors the SortField reference variant: only reference fields whose tag is in the C-FIND
	 * set are kept, then sorted.
	 */
	public static List<SplitField> getListHangingSplitKeys(List<SplitField> referenceSplitFields) {
		TreeMap<Integer, SplitField> referenceSplitFieldsMap = new TreeMap<>();
		for (SplitField splitField : referenceSplitFields) {
			referenceSplitFieldsMap.put(splitField.getTag(), splitField);
		}

		Set<DicomTag> availableTagsForHangings = AttributeFilterRegistry.getInstance().getCFindTags();
		List<SplitField> result = new ArrayList<>();
		for (DicomTag tag : availableTagsForHangings) {
			SplitField splitField = referenceSplitFieldsMap.get(tag.getNumber());
			if(splitField != null) {
				result.add(splitField);
			}
		}
		Collections.sort(result, splitSortFieldComparator);
		return result;
	}

	/**
	 * For each destination field with a non-null tag, removes source entries with an equal tag.
	 * The source list is changed in place, so it must be mutable, and its entries must have
	 * non-null tags.
	 */
	public static void filterSplitFields(List<? extends AbstractSplitSortField> listSource, List<? extends AbstractSplitSortField> listDest) {
		for (AbstractSplitSortField splitField : listDest) {
			Integer tagNumber = splitField.getTag();
			if (tagNumber != null) {
				for (int i = 0; i < listSource.size(); i++) {
					if (listSource.get(i).getTag().equals(tagNumber)) {
						listSource.remove(i);
					}
				}
			}
		}
	}

}
