/*
 * Builds the report provider registry once, in the constructor, from the extensions registered at
 * the extension point, and indexes each provider under every report type it declares. The
 * getReportProviders methods then return read-only views of the full list or of one type's list.
 * Later changes to the registry are not picked up by an existing instance.
 */
package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;

/**
 * {@link ReportProviderFactory} collecting the report providers registered at the Eclipse extension point.
 *
 */
public class ReportProviderFactoryEclipseImpl extends ReportProviderFactory {

	private static final ALogger log = ALogger
			.getLogger(ReportProviderFactoryEclipseImpl.class);

	/**
	 * Every provider that was created, in registry order, including providers whose supported
	 * types are null.
	 */
	private List<IReportProvider> providers;
	/**
	 * Type index; a provider declaring two types appears in both lists, and a type listed twice
	 * adds it twice.
	 */
	private Map<ReportType, List<IReportProvider>> providerMap;

	/**
	 * Creates all report providers registered as extensions.
	 */
	public ReportProviderFactoryEclipseImpl() {
		super();
		this.providers = new ArrayList<IReportProvider>(10);
		this.providerMap = new HashMap<ReportType, List<IReportProvider>>(5);

		IExtension[] extensions = Platform.getExtensionRegistry()
				.getExtensionPoint(IReportProvider.EXT_PT).getExtensions();
		for (IExtension ext : extensions) {
			IConfigurationElement[] members = ext.getConfigurationElements();
			for (IConfigurationElement member : members) {
				try {
					// A failing instantiation or a class that is not an IReportProvider goes to
					// the catch, which skips only that element.
					IReportProvider provider = (IReportProvider) member
							.createExecutableExtension("clazz"); //$NON-NLS-1$
					List<ReportType> supportedTypes = provider
							.getSupportedTypes();

					if (supportedTypes != null) {
						for (ReportType type : supportedTypes) {
							List<IReportProvider> list = providerMap.get(type);
							if (list == null) {
								list = new ArrayList<IReportProvider>(3);
								providerMap.put(type, list);
							}
							list.add(provider);
						}
					}
					// Reached only when getSupportedTypes did not throw, so a provider is in both
					// collections or in neither.
					providers.add(provider);
				} catch (Exception e) {
					log.error("Creating report provider failed! Skipped...", e); //$NON-NLS-1$
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.renvorio.pacs.listtext.lta.reports.ReportProviderFactory#getReportProviders
	 * ()
	 */
	@Override
	public List<IReportProvider> getReportProviders() {
		return Collections.unmodifiableList(providers);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.renvorio.pacs.listtext.lta.reports.ReportProviderFactory#getReportProviders
	 * (com.renvorio.pacs.listtext.lta.reports.ReportType)
	 */
	@Override
	public List<IReportProvider> getReportProviders(ReportType type) {
		List<IReportProvider> list = providerMap.get(type);
		if (list != null) {
			return Collections.unmodifiableList(list);
		}
		// Unknown types give an empty list rather than null, so getReportProviderCount yields 0.
		return Collections.emptyList();
	}

}
