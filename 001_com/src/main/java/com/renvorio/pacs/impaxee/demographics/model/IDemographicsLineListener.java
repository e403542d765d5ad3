/*
 * Receives a line's word group additions, deletions and swaps, each identified by position.
 */
package com.renvorio.pacs.impaxee.demographics.model;

public interface IDemographicsLineListener extends IDemographicsElementListener {

	void wordGroupAdded(DemographicsWordGroup wg, int wgPos);

	void wordGroupDeleted(int wgPosition);

	void wordGroupsExchanged(int wgPosition1, int wgPosition2);
}
