/*
 * Builds the set of report view providers once, when constructed, by instantiating each
 * configuration element of the report view provider extension point, and indexes each provider
 * under the report types it declares. Both query methods only read these two structures afterwards
 * and hand out read-only views of them.
 */
package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/** A {@linkplain ReportViewProviderFactory} that is based on Eclipse extension mechanism */
public class ReportViewProviderFactoryEclipseImpl extends ReportViewProviderFactory {

	private static final ALogger log = ALogger.getLogger( ReportViewProviderFactoryEclipseImpl.class );
	
	/**
	 * All providers created successfully, in registry order, including those that declared no
	 * types.
	 */
	private List<IReportViewProvider> providers = new ArrayList<IReportViewProvider>( 10 );
	/**
	 * Maps each report type to the providers declaring it; a type has an entry only if at least
	 * one provider lists it.
	 */
	private Map<ReportType, List<IReportViewProvider>> providerMap = new EnumMap<ReportType, List<IReportViewProvider>>( ReportType.class );
	
	/**
	 * Default constructor. Uses the extension mechanism of Eclipse to create all
	 * report view providers for all report types supported by them.
	 */
	public ReportViewProviderFactoryEclipseImpl() {
		
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint( "com.renvorio.pacs.listtext.lta.base.ReportViewProvider" );
		
		for( IExtension ex : extp.getExtensions() ){
			
			IConfigurationElement[] ce = ex.getConfigurationElements();
			
			for( IConfigurationElement c : ce ){
				try {
					// The "clazz" attribute names the class to instantiate; a creation failure or
					// a wrong cast ends in the catch below, so only that element is skipped and
					// the rest still load.
					final IReportViewProvider provider = (IReportViewProvider) c.createExecutableExtension( "clazz" );
					final List<ReportType> types = provider.getSupportedTypes();
					// A null type list keeps the provider out of the map, but it still goes into
					// the full list below; a type listed twice adds the provider twice to that
					// type's list.
					if( types != null ){
						for( ReportType type : types ){
							List<IReportViewProvider> list = providerMap.get( type );
							if( list == null ){
								list = new ArrayList<IReportViewProvider>( 3 );
								providerMap.put( type, list );
							}
							list.add( provider );
						}
					}
					providers.add( provider );
					
				} catch ( Exception e ) {
					log.error( "Creating report provider failed! Skipped...", e );
				}
			}
		}
	}

	@Override
	public List<IReportViewProvider> getReportProviders() {
		// Callers can read but not change the list, and it reflects the field itself.
		return Collections.unmodifiableList( providers );
	}

	@Override
	public List<IReportViewProvider> getReportProviders( ReportType type ) {
		List<IReportViewProvider> list = providerMap.get( type );
		if( list != null )
			return Collections.unmodifiableList( list );
		// A type that no provider declared yields an empty immutable list rather than null.
		return Collections.emptyList();
	}
}
