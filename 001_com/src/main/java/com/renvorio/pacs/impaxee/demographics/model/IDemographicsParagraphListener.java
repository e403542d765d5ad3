/*
 * Receives a paragraph's mapping line additions, deletions and swaps, each identified by position.
 */
package com.renvorio.pacs.impaxee.demographics.model;

public interface IDemographicsParagraphListener extends IDemographicsElementListener {

	void mappingLineAdded(DemographicsLine ml, int mlPos);

	void mappingLineDeleted(int mlPosition);

	void mappingLinesExchanged(int mlPosition1, int mlPosition2);
}
