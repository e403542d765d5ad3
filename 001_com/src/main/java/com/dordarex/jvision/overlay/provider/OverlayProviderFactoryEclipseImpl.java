/*
 * Factory implementation that finds overlay providers through the Eclipse extension registry. The
 * constructor reads every extension of IOverlayProvider.EXT_PT and instantiates the class named by
 * each configuration element's "class" attribute. Elements that fail with CoreException are logged
 * and skipped, so the rest still load. The list is built once, at construction, and every later
 * call returns that same collection instance.
 */
package com.dordarex.jvision.overlay.provider;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class OverlayProviderFactoryEclipseImpl extends OverlayProviderFactory {

	private static ALogger log = ALogger.getLogger( OverlayProviderFactoryEclipseImpl.class );
	
	private Collection< IOverlayProvider > overlayProviders;
	
	public OverlayProviderFactoryEclipseImpl() {
		overlayProviders = new ArrayList< IOverlayProvider >( 2 );
		final IExtensionPoint extp = Platform.getExtensionRegistry()
		                                     .getExtensionPoint( IOverlayProvider.EXT_PT );

		for ( final IExtension ex : extp.getExtensions() ) {
			final IConfigurationElement [] ce = ex.getConfigurationElements();
			if ( ce != null && ce.length > 0 ) {
				for ( final IConfigurationElement c : ce ) {
					try {
						overlayProviders.add( (IOverlayProvider) c.createExecutableExtension( "class" ) );
					}
					catch ( CoreException e ) {
						log.error( "Creating " + IOverlayProvider.class + " extension implementation failed!", e );
					}
				}
			}
		}
	}

	@Override
	protected Collection< IOverlayProvider > getOverlayProviderInt() {
		return overlayProviders;
	}
	
}
