package com.renvorio.hap.pacs.impaxee.reports;

import com.renvorio.pacs.tools.CompareUtils;

import java.util.Collections;
import java.util.List;

/**
 * Sorts reports by their meta data.
 */
public class ReportMetaDataSorter {

	private ReportMetaDataSorter() {
	}

	/**
	 * Sorts the reports newest first; reports without creation date and time come last.
	 */
	public static void sortReportsByDateDescending(List<? extends IBasicReportMetaData> reports) {
		// Negating the comparison reverses the order. Collections.sort is stable, so reports with
		// equal times keep their input order.
		Collections.sort(reports, (r1, r2) -> -CompareUtils.compareAdvanced(r1.getCreationDateTime(), r2.getCreationDateTime()));
	}
}
