package com.renvorio.pacs.listtext.lta.reports.provider;

import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.reports.IReportViewProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Abstract report view provider that computes the supported types from a static array.
 * See {@link #getSupportedTypesImpl()}.
 */
abstract public class AbstractReportViewProvider implements IReportViewProvider {

	@Override
	final public List<ReportType> getSupportedTypes() {
		// Subclasses may return null; that is mapped to an empty list so callers never see null.
		final ReportType[] types = getSupportedTypesImpl();
		if( types != null )
			return Arrays.asList( types );
		return Collections.emptyList();
	}

	/**
	 * Returns a static list of all supported report types. This method is invoked
	 * by {@link #getSupportedTypes()}.
	 * @return an array of supported report types (may be <code>null</code>)
	 */
	abstract protected ReportType[] getSupportedTypesImpl();
}
