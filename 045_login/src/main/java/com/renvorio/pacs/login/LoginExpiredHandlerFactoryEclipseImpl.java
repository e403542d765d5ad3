/*
 * Eclipse-registry version of the login-expired factory. It looks up the handler extension when
 * the factory is built. If no extension is registered, or creating one fails, the factory itself
 * acts as the handler and only logs an error.
 */
package com.renvorio.pacs.login;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

public class LoginExpiredHandlerFactoryEclipseImpl extends LoginExpiredHandlerFactory implements ILoginExpiredHandler {

	private static final ALogger LOGGER = ALogger.getLogger(LoginExpiredHandlerFactoryEclipseImpl.class);

	/**
	 * Set during construction, so the registry lookup runs once for each factory instance.
	 */
	private final ILoginExpiredHandler instance = createProvider();
	
	LoginExpiredHandlerFactoryEclipseImpl() {
		
	}

	/**
	 * Only the first extension and its first configuration element are used; any others are
	 * ignored.
	 */
	private ILoginExpiredHandler createProvider() {
	    try {
		IExtensionPoint extp = RegistryFactory.getRegistry().getExtensionPoint(ILoginExpiredHandler.EXTENSION_POINT);
		IExtension[] extensions = extp.getExtensions();
		if (extensions.length <= 0) {
			return this;
		}
		
		IConfigurationElement[] ce = extensions[0].getConfigurationElements();
		if (ce == null || ce.length <= 0) {
			return this;
		}
		// Creates an instance of the class named in the element's "class" attribute through the
		// registry.
		return (ILoginExpiredHandler) ce[0].createExecutableExtension("class");
	    } catch(Exception e) {
		LOGGER.error("Failed to instantiate ILoginExpiredHandler implementation", e);
		return this;
	    }
	}

	@Override
	ILoginExpiredHandler getLoginExpiredHandler() {
		return instance;
	}
	
	/**
	 * Fallback behaviour used when no handler could be found or created.
	 */
	@Override
	public void loginExpired() {
		LOGGER.error("Current login has expired");
	}
	
}
