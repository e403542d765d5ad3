package com.renvorio.pacs.impaxee.attributefilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides nested tags for a given root for filtering depending on their parent.
 * 
 */

// Hard coded list of Rootnodes with its nested nodes
public abstract class NestedAttributeFilter {

	/**
	 * Each row is a path from a root tag to the nested tag. Element 0 is the root and the last
	 * element is the nested tag to filter on.
	 */
	private static final int[][] instanceNestedTags = new int[][] {
			{ 0x52009229, 0x209111, 0x209157 },
			{ 0x52009229, 0x209111, 0x209056 },
	};

	/**
	 * Checks whether the given tag is a root tag stored in this list.
	 * 
	 * @param tag
	 *            Tags value
	 * @return true if root tag, else false
	 */
	public static boolean containsRootTag(int tag) {
		// Only the first element of each row is compared, so middle entries such as 0x209111 are
		// never matched as roots.
		for (int j = 0; j < instanceNestedTags.length; j++) {
			if (tag == instanceNestedTags[j][0])
				return true;
		}
		return false;
	}

	/**
	 * Given a root node (valid is controlled by {@link #containsRootTag}) the specified nested tags will be added to an
	 * array list and returned.
	 * 
	 * @param rootTag
	 *            Root tag
	 * @return List of the final nested tags of all entries with the given root.
	 */
	public static List<Integer> getNestedTags(int rootTag) {

		List<Integer> result = new ArrayList<Integer>();

		// A root that appears in several rows contributes one result per row. For example,
		// 0x52009229 yields [0x209157, 0x209056] in row order.
		for (int j = 0; j < instanceNestedTags.length; j++) {
			if (rootTag != instanceNestedTags[j][0])
				continue;
			// LAST entry is the nested element
			result.add(instanceNestedTags[j][instanceNestedTags[j].length - 1]);
		}

		return result;
	}
}
