/*
 * Eclipse-registry implementation that builds the application information once, in its
 * constructor, from the application-information extension point, and returns that same object on
 * every later call.
 */
package com.renvorio.pacs.core.app;

import com.renvorio.pacs.core.IApplicationInformation;
import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ApplicationInformationFactoryEclipseImpl extends ApplicationInformationFactory {
	private static final ALogger log = ALogger.getLogger(ApplicationInformationFactoryEclipseImpl.class);
	private final IApplicationInformation appInfo;

	public ApplicationInformationFactoryEclipseImpl() {
		this.appInfo = initApplicationInformation();
	}

	private static IApplicationInformation initApplicationInformation() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.core.shared.ApplicationInformation");
		IExtension[] extensions = extp.getExtensions();
		// Throwing here escapes the constructor, so under the base factory's reflective creation
		// it arrives wrapped in InvocationTargetException and then in RuntimeException.
		if (extensions.length > 1) {
			throw new IllegalArgumentException("Only one ApplicationInformation extension is allowed.");
		}
		IApplicationInformation appInfo = null;
		// With zero extensions the loop does nothing and null is returned. Otherwise each
		// configuration element of the single extension is instantiated in turn and the last one
		// that succeeds wins. A CoreException is only logged, so a failing element leaves the
		// earlier result, or null, in place.
		for (IExtension ex : extensions) {
		    IConfigurationElement[] ce = ex.getConfigurationElements();
		    for (IConfigurationElement c : ce) {
		    	try {
		    		appInfo = (IApplicationInformation) c.createExecutableExtension("class");
		    	} catch (CoreException e) {
		    		log.error("Provider instantiation failed!", e);
		    	}
		    }
		}
		return appInfo;
	}

	@Override
	protected IApplicationInformation getApplicationInformationInt() {
		return this.appInfo;
	}
}
