/*
 * Builds the login UI list from the Eclipse extension registry once, at construction. Each
 * extension contributed to ILoginUI.EXT_PT is read, and every configuration element's "class"
 * attribute is instantiated and added in registry order. getLoginUIsInt returns that same list
 * object, not a copy.
 */
package com.renvorio.pacs.login.ui;

import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class LoginUIFactoryEclipseImpl extends LoginUIFactory {

	/**
	 * Vector, so concurrent readers of the returned list get synchronized access.
	 */
	private List<ILoginUI> lmUIs;

	public LoginUIFactoryEclipseImpl() {
		this.lmUIs = new Vector<ILoginUI>();
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint( ILoginUI.EXT_PT );
		IExtension[] ext = extp.getExtensions();
		for( IExtension ex : ext ) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// One extension with no configuration elements aborts the whole constructor, so no
			// factory instance is built even if other extensions are valid.
			if( ce == null || ce.length == 0 )
				throw new IllegalStateException( "No LoginManager UI implementation found" ); //$NON-NLS-1$
			// A CoreException is only logged. It skips the rest of that extension's elements,
			// while UIs already added stay and later extensions are still read.
			try {
				for( IConfigurationElement c : ce ) {
					ILoginUI modules = (ILoginUI)c.createExecutableExtension( "class" ); //$NON-NLS-1$
					lmUIs.add( modules );
				}
			} catch( CoreException e ) {
				ALogger.getLogger( "Factory" ).error( "Factory exception", e ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	@Override
	protected List<ILoginUI> getLoginUIsInt() {
		return lmUIs;
	}
}
