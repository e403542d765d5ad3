/*
 * Fills the auto-login provider list once, in the constructor, by reading the Eclipse extension
 * registry. It creates the class attribute of each configuration element of each extension on the
 * auto-credentials extension point. The same list object is then returned on every request.
 */
package com.renvorio.pacs.login.impl;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.IAutoLoginCredsProvider;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class AutoLoginFactoryEclipseImpl extends AutoLoginFactory {

	private List<IAutoLoginCredsProvider> credentialsProvider = new Vector<IAutoLoginCredsProvider>();
	
	public AutoLoginFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(
			"com.renvorio.pacs.login.AutoCredentialsProvider");
		for(IExtension ex : extp.getExtensions() ) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// An extension with no elements aborts construction, and the reflective creation in
			// AutoLoginFactory reports this as a RuntimeException wrapping an
			// InvocationTargetException.
			if(ce == null || ce.length == 0 ) {
				throw new IllegalStateException("no loginfactory implementation found");
			}
			// The try wraps the whole loop, so one failing element skips that extension's
			// remaining elements, while providers already added stay.
			try {
				for(IConfigurationElement c : ce ) {
					IAutoLoginCredsProvider loginFactory = (IAutoLoginCredsProvider) c.createExecutableExtension("class");
					credentialsProvider.add(loginFactory);
				}
			
			} catch (CoreException e) {
				ALogger.getLogger("Factory").error("Factory exception", e);
			}
		}
	
	}
	
	@Override
	protected List<IAutoLoginCredsProvider> getAutoCredentialsInt() {
		return credentialsProvider;
	}
}
