/*
 * Eclipse-registry provider: the constructor reads each extension registered at
 * ICompositeObjectDataFactory.EXT_PT, creates the "class" executable extension of each
 * configuration element and keeps, in registry order, the factories whose isEnabled is true. The
 * list is filled once, and getFactoriesInt returns that same list.
 */
package com.renvorio.pacs.impaxee.glue.data.composite;

import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class CompositeObjectDataFactoryProviderEclipseImpl extends CompositeObjectDataFactoryProvider {

	private static final ALogger LOGGER = ALogger.getLogger(CompositeObjectDataFactoryProviderEclipseImpl.class);

	private final List<ICompositeObjectDataFactory> factories = new Vector<>();

	public CompositeObjectDataFactoryProviderEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry()
				.getExtensionPoint(ICompositeObjectDataFactory.EXT_PT);
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// An extension with no elements aborts the whole constructor; when the base class's
			// initialize builds this object, the exception arrives as an InvocationTargetException
			// and is wrapped into a RuntimeException.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("No image object data factory implementation found");
			}
			// A CoreException skips only the remaining elements of this extension; factories added
			// so far stay, and later extensions are still read.
			try {
				for (IConfigurationElement c : ce) {
					ICompositeObjectDataFactory factory = (ICompositeObjectDataFactory) c.createExecutableExtension("class");
					if(factory.isEnabled()) {
						factories.add(factory); 
					}
				}
			} catch (CoreException e) {
				LOGGER.error("Creating extension point implementation failed.", e);
			}
		}
	}

	@Override
	protected List<ICompositeObjectDataFactory> getFactoriesInt() {
		return factories;
	}

}
