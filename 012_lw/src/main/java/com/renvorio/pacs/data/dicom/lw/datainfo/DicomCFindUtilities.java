package com.renvorio.pacs.data.dicom.lw.datainfo;

import com.renvorio.pacs.tools.Pattern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Tag;

/**
 * Helper class for several tasks around C-FIND queries.
 */
public class DicomCFindUtilities {

	/**
	 * The maximum number of values for a UID element in one C-FIND query. Longer value lists are split into
	 * several queries.
	 */
	private static final int MAX_UID_VALUE_MATCHING_COUNT = 256;

	/**
	 * The maximum number of values for StudyInstanceUID and SeriesInstanceUID in one C-FIND query. Longer value
	 * lists are split into several queries.
	 */
	private static final int MAX_STUDY_SERIES_UID_VALUE_MATCHING_COUNT = 20;

	/**
	 * If the given searchTable contains long lists of value matchings (like long lists of UIDs), the
	 * list of value matchings will be split into multiple sub-lists. For each of those sublists a new searchTable
	 * will be created.
	 * 
	 * @param searchTable
	 * @return list of search tables having the same search criteria as the given searchTable, but with value matching
	 *         lists split into shorter lists. If there is no long list of value matching, the list will only contain
	 *         a single search table.
	 */
	static List<Attributes> splitListOfUIDMatching(Attributes searchTable) {
		// SOPInstanceUID
		List<Attributes> result = null;
		// Only the first of these tags that is present is split, in this order; long lists in the
		// other tags stay as they are.
		result = splitListOfUIDMatchingForTag(searchTable, Tag.SOPInstanceUID);
		if (result != null) {
			return result;
		}
		
		// PatientID
		result = splitListOfUIDMatchingForTag(searchTable, Tag.PatientID);
		if (result != null) {
			return result;
		}
		
		// StudyUID
		result = splitListOfUIDMatchingForTag(searchTable, Tag.StudyInstanceUID);
		if (result != null) {
			return result;
		}
		
		// SeriesUID
		result = splitListOfUIDMatchingForTag(searchTable, Tag.SeriesInstanceUID);
		if (result != null) {
			return result;
		}
	
		return Collections.singletonList(searchTable);
	}

	private static List<Attributes> splitListOfUIDMatchingForTag(Attributes searchTable, int tag) {
		if (!searchTable.contains(tag)) {
			return null;
		}
		String[] uids = searchTable.getStrings(tag);
		// A single value holding backslashes is a multi-value match list and is split into
		// separate values here.
		if (uids.length == 1 && uids[0].contains("\\")) {
			uids = Pattern.BACK_SLASH.split(uids[0]);
		}
                if (uids == null)
                return null;
                
                int MAX_LENGTH = MAX_UID_VALUE_MATCHING_COUNT;
                if (tag == Tag.SeriesInstanceUID || tag == Tag.StudyInstanceUID)
                    MAX_LENGTH = MAX_STUDY_SERIES_UID_VALUE_MATCHING_COUNT;
                
                // Even without splitting, a copy is returned with the values set as an array, so
                // the caller's table is never changed.
                if (uids.length <= MAX_LENGTH) {
			Attributes dataset = new Attributes(searchTable);
			dataset.setString(tag, ElementDictionary.vrOf(tag, null), uids);
			return Collections.singletonList(dataset);
		}
		
		List<Attributes> sets = new ArrayList<Attributes>();
		// For example, 600 SOP UIDs with a limit of 256 give 3 sets of 256, 256 and 88; 45 study
		// UIDs with a limit of 20 give 20, 20 and 5.
		int nSets = (int)Math.ceil((double)uids.length/MAX_LENGTH);
		for (int i = 0; i < nSets; i++) {
			int startIndex = i * MAX_LENGTH;
			int endIndex = Math.min(uids.length, startIndex+MAX_LENGTH);
			Attributes set = new Attributes(searchTable);
			set.setString(tag, ElementDictionary.vrOf(tag, null), Arrays.copyOfRange(uids, startIndex, endIndex));
			sets.add(set);
		}
		
		return sets;
	}
}
