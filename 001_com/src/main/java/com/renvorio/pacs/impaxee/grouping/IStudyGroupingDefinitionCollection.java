/*
 * Indexed, editable list of study grouping definitions that reports each addition, removal,
 * reorder and clear to registered listeners.
 */
package com.renvorio.pacs.impaxee.grouping;

public interface IStudyGroupingDefinitionCollection {
	
	StudyGroupingDefinition get(int index);
	void add(StudyGroupingDefinition studyGroupingDefinition);
	
	void remove(int index);
	int move(int index, int indexChange);
	void clear();
	
	int size();
	
	void addListener(IStudyGroupingDefinitionCollectionListener listener);
	void removeListener(IStudyGroupingDefinitionCollectionListener listener);
	Iterable<StudyGroupingDefinition> toIterable();
}
