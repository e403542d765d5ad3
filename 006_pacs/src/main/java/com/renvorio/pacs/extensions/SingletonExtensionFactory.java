package com.renvorio.pacs.extensions;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * A helper class intended to retrieve one particular extension point, e.g. one implementation provided by an extension point.
 * There should be exactly one implementation per extension point.  
 * <pre>
 * <i>Usage:</i>
 * <code>
 * private static final SingletonExtensionFactory<IMprViewFactory> mprViewFactory =
	    new SingletonExtensionFactory<>( "com.renvorio.pacs.mpr.providers.mprview" );
	 
 * IMprViewFactory newInst = mprViewFactory.getInstance();
 * </code>
 * </pre>
 */
public class SingletonExtensionFactory<T> {
	private static final ALogger log = ALogger.getLogger(SingletonExtensionFactory.class);

	private final T implementation;

	/**
	 * Creates a new factory for extensions implementing the defined extension point. 
	 * <p>A type-cast can fail and an {@link CoreException} can occur, since each extension point takes might take different arguments 
	 * and does not only take a specific parameter.</p>
	 *  
	 * @param extensionPointId id of extension point
	 */
	public SingletonExtensionFactory( String extensionPointId ) {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(extensionPointId);
		IConfigurationElement[] ce = extp.getConfigurationElements();
		// Zero or more than one configuration element is an error; for example, two contributors
		// give "2 extensions found." followed by both contributor names.
		if (ce == null || ce.length != 1) {
			StringBuilder detailMessage = getDetailedErrorMessage(ce);
			throw new IllegalStateException("There should be exactly one implementation for extension point "
					+ extensionPointId + ": " + detailMessage.toString());
		}
		try {
			@SuppressWarnings("unchecked")
			T createdExtension = (T) ce[0].createExecutableExtension("class");
			log.info("Extension point '{}' implemented by {}", extensionPointId, createdExtension.getClass());
			implementation = createdExtension;
		} catch (CoreException e) {
			// Creation failures are rethrown so the factory never holds a null implementation.
			throw new IllegalStateException(e);
		}
	}
	
	
	/**
	 * Returns the implementation created for the defined extension point when this factory was constructed.
	 */
	public T getInstance() {
		return implementation;
	}
	
	private StringBuilder getDetailedErrorMessage(IConfigurationElement[] ce) {
		StringBuilder detailMessage = new StringBuilder();
		if (ce == null)
			detailMessage.append("no extensions found");
		else {
			// Contributor names are listed one per line to identify conflicting plug-ins.
			detailMessage.append(ce.length).append(" extensions found. ");
			if (ce.length > 0) {
				detailMessage.append("Contributors: ").append(System.lineSeparator());
				for (IConfigurationElement configElement : ce)
					detailMessage.append("    ").append(configElement.getContributor().getName())
							.append(System.lineSeparator());
			}
		}
		return detailMessage;
	}
}
