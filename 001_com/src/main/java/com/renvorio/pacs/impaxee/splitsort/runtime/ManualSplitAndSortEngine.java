/*
 * Adds nothing to SplitAndSortEngine; it only passes the given SplitAndSort model on to its
 * constructor.
 */
package com.renvorio.pacs.impaxee.splitsort.runtime;

import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;

public class ManualSplitAndSortEngine extends SplitAndSortEngine {

	public ManualSplitAndSortEngine(SplitAndSort splitAndSort) {
		super(splitAndSort);
	}
}
