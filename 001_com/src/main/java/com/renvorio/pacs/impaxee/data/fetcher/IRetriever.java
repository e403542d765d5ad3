/*
 * Declares how objects of a study are fetched from a source node, or a whole study loaded.
 */
package com.renvorio.pacs.impaxee.data.fetcher;

import com.dordarex.base.data.IStudyData;

import java.util.Collection;

public interface IRetriever {

	void retrieveObjects(String sourceNode, Collection<String> objectUIDs, String studyUID) throws Exception;

	boolean loadCompleteStudy(IStudyData study);
}
