package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.core.FactorySelector;

import java.util.List;

/**
 * Factory giving access to the registered {@link IReportProvider}s.
 *
 */
public abstract class ReportProviderFactory {

	/**
	 * Created lazily by getInstance and then reused.
	 */
	private static ReportProviderFactory implementation;

	/**
	 * Returns the factory implementation, creating it on first use.
	 *
	 * @return the factory instance.
	 */
	public static synchronized ReportProviderFactory getInstance() {
		// Synchronized, so concurrent first calls create only one factory. If creation throws,
		// implementation stays null and the next call tries again.
		if (implementation == null) {
			implementation = initialize();
		}
		return implementation;
	}

	/**
	 * Returns all report providers.
	 *
	 * @return the report providers.
	 */
	public abstract List<IReportProvider> getReportProviders();

	/**
	 * Returns the report providers supporting the specified type.
	 *
	 * @param type
	 *            the report type.
	 * @return the report providers.
	 */
	public abstract List<IReportProvider> getReportProviders(ReportType type);
	
	/**
	 * Returns the number of report providers supporting the specified type.
	 *
	 * @param type
	 *            the report type.
	 * @return the number of report providers.
	 */
	public int getReportProviderCount(ReportType type){
		List<?> providers = getReportProviders(type);
		// A null provider list counts as zero.
		return providers != null ? providers.size() : 0;
	}

	private static ReportProviderFactory initialize() {
		ReportProviderFactory impl = null;
		try {
			// The implementation class name comes from FactorySelector. The class needs an
			// accessible no-argument constructor. Reflection failures are rethrown unchecked.
			String className = FactorySelector
					.createFactory(ReportProviderFactory.class.getName());
			Class<?> clazz = Class.forName(className);
			impl = (ReportProviderFactory) clazz.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(
					"Failed to create factory "
							+ ReportProviderFactory.class.getName(), e); //$NON-NLS-1$
		}
		return impl;
	}
}
