/*
 * Callbacks that receive the indices touched by each edit to a definition collection.
 */
package com.renvorio.pacs.impaxee.grouping;

public interface IStudyGroupingDefinitionCollectionListener {

	void notifyAddition(int addedIndex);
	void notifyRemoval(int removedIndex);

	void notifyChange(int firstChangedIndex, int lastChangedIndex);
	
	void notifyClear();
}
