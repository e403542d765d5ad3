package com.renvorio.pacs.extensions;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * A helper class intended to retrieve all extensions of one particular extension point.
 * <p><i>Usage:</i></p>
 * <pre>
 * <code>
 *  private static final ExtensionFactory<IMprViewFactory> mprViewFactories =
 * 		new ExtensionFactory<IMprViewFactory>( "com.renvorio.pacs.mpr.providers.mprview" );
 *  
 *  List<IMprViewFactory> factories = mprViewFactories.getExtensions();
 *  </code>
 *</pre>
 */
public class ExtensionFactory<T> {
	private static final ALogger log = ALogger.getLogger(ExtensionFactory.class);

	/**
	 * the list of all extensions provided by the extension point
	 */
	private final List<T> implementations;

	/**
	 * Creates a new factory for extensions implementing the defined extension point. 
	 * <p>A type-cast can fail and an {@link CoreException} can occur, since each extension point takes might take different arguments 
	 * and does not only take a specific parameter.</p>
	 *  
	 * @param extensionPointId id of extension point
	 */
	@SuppressWarnings("unchecked")
	public ExtensionFactory( String extensionPointId ) {
		// Extensions are created once, here; getExtensions always returns these same objects.
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(extensionPointId);
		IConfigurationElement[] configurationElements = extp.getConfigurationElements();
		
		// prepare list with enough space for all entries
		ArrayList<T> implementationsList = new ArrayList<T>(configurationElements.length);
		for (IConfigurationElement configurationElement : configurationElements) {
			try {
				// The cast is unchecked, so a wrong type only fails where a caller uses the
				// element as T.
				T createdExtension = (T) configurationElement.createExecutableExtension("class");
				implementationsList.add(createdExtension);
				log.info("Extension point '{}' implemented by {}", extensionPointId, createdExtension.getClass());
			} catch (CoreException e) {
				// A failing extension is logged and skipped, so the list may hold fewer entries
				// than there are configuration elements, possibly none.
				log.error("Error creating extension '{}' for extension point '{}'.",
						configurationElement.getContributor().getName(), extensionPointId, e);
			}
		}
		implementationsList.trimToSize();

		// The list is read-only, so callers cannot change the shared set of extensions.
		implementations = Collections.unmodifiableList(implementationsList);
	}
	
	
	/**
	 * Returns the extensions found at extension registry for extension point.
	 */
	public List<T> getExtensions() {
		return implementations;
	}
}
