/*
 * A base for report providers: subclasses return their report types as an array, and
 * getSupportedTypes wraps that array as a fixed-size list, or returns an empty list when the array
 * is null.
 */
package com.renvorio.pacs.listtext.lta.reports.provider;

import com.renvorio.pacs.listtext.lta.reports.IReportProvider;
import com.renvorio.pacs.listtext.lta.reports.ReportType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class AbstractReportProvider implements IReportProvider {

	@Override
	public final List<ReportType> getSupportedTypes() {
		ReportType[] supported = getSupportedTypesImpl();
		if (supported != null) {
			return Arrays.asList(supported);
		}
		return Collections.emptyList();
	}
	
	protected abstract ReportType[] getSupportedTypesImpl();

}
