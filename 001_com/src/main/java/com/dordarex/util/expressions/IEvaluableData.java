package com.dordarex.util.expressions;

import org.dcm4che3.data.Attributes;

/**
 * Source of tag values for evaluating conditions.
 */
public interface IEvaluableData
{
	String resolveString(int tag);

    String[] resolveStrings(int tag);

	/**
     * Resolves the item referenced by the given list of tags.
     * 
     * @param tagList the list of referencing tags
     * @param index the index of the desired value
     */
    Attributes resolveStringEnhanced(int[] tagList, int index);

}
