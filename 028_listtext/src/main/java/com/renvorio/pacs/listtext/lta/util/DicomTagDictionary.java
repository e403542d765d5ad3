/*
 * Builds per-level tables of DICOM tag numbers for result columns and for searching, collected
 * from the data info nodes and the configured custom fields. The constructor sorts the tags into
 * patient, study, series and image arrays and appends the series and study instance UID tags and
 * tag 0008 0018. It also keeps a fifth result array of extra tags that are never searched. Lookups
 * read these prebuilt arrays, except getLevelForTag, which queries the first node and the custom
 * fields again on every call.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.data.shared.filter.FilterLevel;
import com.renvorio.pacs.data.shared.filter.FilterTag;
import com.renvorio.pacs.data.shared.node.AbstractDataInfoNode;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.lta.filter.dicom.customfields.DicomCustomField;
import com.renvorio.pacs.listtext.lta.filter.dicom.customfields.DicomCustomFields;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DicomTagDictionary
{
	/**
	 * Indexed by FilterLevel.getIntLevel() of Patient, Study, Series and Image; filled only in the
	 * constructor.
	 */
	private int[][] allSearch = new int[4][];
	/**
	 * The four level slots as in allSearch, plus slot 4, which holds a copy of OTHER_Tags.
	 */
	private int[][] allResult = new int[5][];

	/**
	 * Union of every result array, so search-only tags are absent; LocaleDicomTagDictionary builds
	 * its name tables from this set.
	 */
	private HashSet<Integer> allTags = new HashSet<Integer>();

	/**
	 * additional result tags, not used for search
	 */
	public final static int[] OTHER_Tags = new int[] {
			0x00080080, 0x00081040, 0x00080081, 0x00180015, 0x00200022, 0x00200024, 0x00200026, 0x00700082, 0x00700083,
			0x0008103E,
			0x00000900, 0x00400001, 0x00400002, 0x00400003, 0x00400244, 0x00400245, 0x00400006, 0x00400010, 0x00401001, 0x00380008, 0x00380010, 0x00380020,
			0x00380300, 0x00321060, 0x00400020, 0x00401003, 0x00321070, 0x00400007, 0x0020000D, 0x00080018 };

	/**
	 * collects the result and search tags of all DataInfoNodes and the configured custom fields
	 */
	DicomTagDictionary()
	{
		// get the tags of all dataInfoNodes which should be used for result
		// columns and search
		Set<FilterTag> results = new HashSet<FilterTag>();
		Set<FilterTag> search = new HashSet<FilterTag>();
		List<IDataInfoNode> nodesT = Base.getDataInfoNodes();

		List<IDataInfoNode> nodes = new ArrayList<IDataInfoNode>();
		nodes.addAll(nodesT);

		for (IDataInfoNode node : nodes)
		{
			// Nodes that are not AbstractDataInfoNode contribute nothing, and null tag lists are
			// skipped.
			if (node instanceof AbstractDataInfoNode)
			{
				List<FilterTag> newTags = node.getResultTags();
				if (newTags != null)
					addAllNewToList(results, newTags);

				newTags = node.getSearchTags();
				if (newTags != null)
					addAllNewToList(search, newTags);
			}
		}

		// add the configurable fields (from optional config file)
		DicomCustomFields fields = DicomCustomFields.getDefaultInstance();
		// Each custom field becomes a FilterTag with source "DICOM", a level from FilterLevel.get,
		// its tag and its name, and goes into both sets.
		if (fields != null && fields.getSize() > 0)
		{
			List<FilterTag> newTags = new ArrayList<FilterTag>();
			for(DicomCustomField field : fields.getFields())
				newTags.add(new FilterTag("DICOM", FilterLevel.get(field.getLevel()), field.getTag(), field.getName()));

			addAllNewToList(search, newTags);
			addAllNewToList(results, newTags);
		}

		// ensure a list which contains at least something
		if (results.isEmpty())
		{
			// With no result tags at all, DicomFakeNode's default tags serve both results and
			// search.
			List<FilterTag> l = DicomFakeNode.getDefaultTags();
			results.addAll(l);
			search.addAll(l);
		}

		// create lists for result tags
		@SuppressWarnings("unchecked")
		ArrayList<Integer>[] lists = new ArrayList[4];
		for (int i = 0; i < lists.length; i++)
			lists[i] = new ArrayList<Integer>();

		// These tags are offered as results but never enter allSearch.
		allResult[4] = new int[OTHER_Tags.length];
		for (int i = 0; i < OTHER_Tags.length; i++)
		{
			allResult[4][i] = OTHER_Tags[i];

		}


		// fill lists for result tags
		for (FilterTag tag : results)
		{
			// Any other level, including Image, lands in the image list; order within a list
			// follows HashSet iteration, which is unspecified.
			if (tag.getLevel() == FilterLevel.Patient)
				lists[FilterLevel.Patient.getIntLevel()].add(tag.getTag());
			else if (tag.getLevel() == FilterLevel.Study)
				lists[FilterLevel.Study.getIntLevel()].add(tag.getTag());
			else if (tag.getLevel() == FilterLevel.Series)
				lists[FilterLevel.Series.getIntLevel()].add(tag.getTag());
			else
				lists[FilterLevel.Image.getIntLevel()].add(tag.getTag());
		}


		// insert some standards
		lists[FilterLevel.Series.getIntLevel()].add(0x0020000E); // series
																															// instance
																															// UID
		lists[FilterLevel.Study.getIntLevel()].add(0x0020000D); // study instance
																														// UID
		lists[FilterLevel.Image.getIntLevel()].add(0x00080018); // 0008 0018

		// The UID tags are appended without a duplicate check, so a node that already lists one at
		// the same level yields it twice.
		allResult[FilterLevel.Patient.getIntLevel()] = toArray(lists[FilterLevel.Patient.getIntLevel()]);

		allResult[FilterLevel.Study.getIntLevel()] = toArray(lists[FilterLevel.Study.getIntLevel()]);
		allResult[FilterLevel.Series.getIntLevel()] = toArray(lists[FilterLevel.Series.getIntLevel()]);
		allResult[FilterLevel.Image.getIntLevel()] = toArray(lists[FilterLevel.Image.getIntLevel()]);

		// The same four lists are reused for the search tags, so they must be emptied first.
		for (ArrayList<Integer> list : lists)
			list.clear();

		// Here lists 0 to 3 stand for Patient, Study, Series and all other levels, and are mapped
		// back through getIntLevel below.
		for (FilterTag tag : search)
		{
			if (tag.getLevel() == FilterLevel.Patient)
				lists[0].add(tag.getTag());
			else if (tag.getLevel() == FilterLevel.Study)
				lists[1].add(tag.getTag());
			else if (tag.getLevel() == FilterLevel.Series)
				lists[2].add(tag.getTag());
			else
				lists[3].add(tag.getTag());
		}

		// insert some standards
		lists[2].add(0x0020000E); // series instance
															// UID
		lists[1].add(0x0020000D); // study instance
															// UID
		lists[3].add(0x00080018); // 0008 0018

		allSearch[FilterLevel.Patient.getIntLevel()] = toArray(lists[0]);
		allSearch[FilterLevel.Study.getIntLevel()] = toArray(lists[1]);
		allSearch[FilterLevel.Series.getIntLevel()] = toArray(lists[2]);
		allSearch[FilterLevel.Image.getIntLevel()] = toArray(lists[3]);

		// A Set drops repeats; for example 0x0020000D is both a study standard and in OTHER_Tags
		// but is stored once.
		for (int[] arr : allResult)
		{
			for (int tag : arr)
			{
				allTags.add(tag);
			}
		}

	}

	/**
	 * Uses only the first data info node's result tags, then the custom fields, not the prebuilt
	 * arrays.
	 */
	public FilterLevel getLevelForTag(int tagID)
	{

		// Any exception, such as from an empty node list or a null result list, is swallowed and
		// leads to the Patient fallback.
		try
		{
			IDataInfoNode node = Base.getDataInfoNodes().get(0);

			List<FilterTag> results = node.getResultTags();

			for (FilterTag tag : results)
			{
				if (tag.getTag() == tagID)
					return tag.getLevel();
			}

			// add the configurable fields (from optional config file)
			DicomCustomFields fields = DicomCustomFields.getDefaultInstance();
			if (fields != null && fields.getSize() > 0)
			{
				for(DicomCustomField field : fields.getFields())
				{
					if (tagID == field.getTag())
						return FilterLevel.get(field.getLevel());
				}

			}
		}
		catch (Exception e)
		{

		}

		return FilterLevel.Patient;

	}

	private int[] toArray(ArrayList<Integer> array)
	{
		int[] arr = new int[array.size()];
		for (int i = 0; i < array.size(); i++)
			arr[i] = array.get(i);
		return arr;
	}

	/**
	 * Set.addAll drops duplicates according to FilterTag equality.
	 */
	private void addAllNewToList(Set<FilterTag> list, List<FilterTag> toAdd)
	{
		list.addAll(toAdd);
	}

	/**
	 * simple contains method
	 */
	protected boolean contains(int[] tags, int tag)
	{
		for (int el : tags)
		{
			if (tag == el)
				return true;
		}

		return false;
	}

	/**
	 * Returns the internal array itself, as do the per-level getters, so a caller writing into it
	 * changes later lookups.
	 */
	public int[][] getAllResultTags()
	{
		return allResult;
	}

	public int[][] getAllSearchTags()
	{
		return allSearch;
	}

	public boolean isSearchTag(int tag)
	{
		for (int i = 0; i < allSearch.length; i++)
		{
			for (int j = 0; j < allSearch[i].length; j++)
			{
				if (tag == allSearch[i][j])
					return true;
			}
		}
		return false;
	}

	public int[] getPatientResultTags()
	{
		return allResult[FilterLevel.Patient.getIntLevel()];
	}

	public int[] getPatientSearchTags()
	{
		return allSearch[FilterLevel.Patient.getIntLevel()];
	}
	public int[] getStudyResultTags()
	{
		return allResult[FilterLevel.Study.getIntLevel()];
	}

	public int[] getStudySearchTags()
	{
		return allSearch[FilterLevel.Study.getIntLevel()];
	}

	public int[] getSeriesResultTags()
	{
		return allResult[FilterLevel.Series.getIntLevel()];
	}

	public int[] getSeriesSearchTags()
	{
		return allSearch[FilterLevel.Series.getIntLevel()];
	}

	public int[] getObjectSearchTags()
	{
		return allSearch[FilterLevel.Image.getIntLevel()];
	}
	public int[] getObjectResultTags()
	{
		return allResult[FilterLevel.Image.getIntLevel()];
	}

	/**
	 * Checks from Image up to Patient, so a tag at several levels reports the deepest; a tag found
	 * nowhere gives FilterLevel.Default's level.
	 */
	public int getLevelOfSearchTag(int tag)
	{
		if (contains(allSearch[FilterLevel.Image.getIntLevel()], tag))
			return FilterLevel.Image.getIntLevel();

		if (contains(allSearch[FilterLevel.Series.getIntLevel()], tag))
			return FilterLevel.Series.getIntLevel();

		if (contains(allSearch[FilterLevel.Study.getIntLevel()], tag))
			return FilterLevel.Study.getIntLevel();

		if (contains(allSearch[FilterLevel.Patient.getIntLevel()], tag))
			return FilterLevel.Patient.getIntLevel();

		return FilterLevel.Default.getIntLevel();

	}

	public Set<Integer> getAllTags()
	{
		return allTags;

	}
}
