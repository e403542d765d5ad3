/*
 * Supplies the login session from the Eclipse extension registry. The constructor takes the last
 * configuration element of the last extension of the session-constructor extension point and
 * instantiates its class attribute. getSessionInt then creates one session from that constructor
 * on first call and returns the cached instance afterwards.
 */
package com.renvorio.pacs.login;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Implementation that reads the extension point ISessionConstructor to get the session.
 *
 */
public class LoginSessionFactoryEclipseImpl extends LoginSessionFactory {
	
	private ISessionConstructor loginSessionConstructor = null;

	private ISession loginSession = null;

	public LoginSessionFactoryEclipseImpl() {
		
		IExtensionPoint extp = RegistryFactory.getRegistry().getExtensionPoint(ISessionConstructor.EXT_PT);
		IExtension[] ext = extp.getExtensions();
		// With no extensions the constructor object stays null, so getSessionInt returns null
		// instead of failing.
		if(ext.length == 0){
			return;
		}
		//just take the last one
		IConfigurationElement[] ce = ext[ext.length - 1].getConfigurationElements();
		if (ce == null || ce.length == 0) {
			throw new IllegalStateException ("no login session plugin found");
		} else {
			try {
				this.loginSessionConstructor = (ISessionConstructor) ce[ce.length - 1].createExecutableExtension("class");
			} catch (CoreException e) {
				throw new IllegalStateException ("Unable to create the LoginSession plugin");
			}
		}
	}

	@Override
	protected ISession getSessionInt() {
		if (this.loginSession == null){
			// This null result is not cached, so each call checks again.
			if ( this.loginSessionConstructor == null){
				return null;
			} else {
				this.loginSession = loginSessionConstructor.createSession();
			}
		}
		return this.loginSession;
	}
}
