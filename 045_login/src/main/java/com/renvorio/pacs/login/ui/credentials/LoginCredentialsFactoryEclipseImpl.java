/*
 * Creates every credentials module contributed to the ILoginCredentials.EXT_PT extension point,
 * once, when this factory is constructed. Each configuration element's "class" attribute becomes
 * one module, in registry order, and getLoginCredentialsInt returns the live list. With no
 * contributing extensions the list is simply empty.
 */
package com.renvorio.pacs.login.ui.credentials;

import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class LoginCredentialsFactoryEclipseImpl extends LoginCredentialsFactory {

	private List<ILoginCredentials> modules;

	public LoginCredentialsFactoryEclipseImpl() {
		this.modules = new Vector<ILoginCredentials>();
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint( ILoginCredentials.EXT_PT );
		IExtension[] ext = extp.getExtensions();
		for( IExtension ex : ext ) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// An extension without configuration elements throws and stops construction for all
			// extensions, including ones already processed.
			if( ce == null || ce.length == 0 )
				throw new IllegalStateException( "No LoginManager UI implementation found" ); //$NON-NLS-1$
			// A CoreException is logged and ends only this extension's loop. For example, if its
			// second of three elements fails, the first is kept, the third is skipped, and the
			// next extension is still read.
			try {
				for( IConfigurationElement c : ce ) {
					ILoginCredentials module = (ILoginCredentials)c.createExecutableExtension( "class" ); //$NON-NLS-1$
					modules.add( module );
				}
			} catch( CoreException e ) {
				ALogger.getLogger( "Factory" ).error( "Factory exception", e ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	@Override
	protected List<ILoginCredentials> getLoginCredentialsInt() {
		return modules;
	}
}
