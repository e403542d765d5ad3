/*
 * Builds the background task engine by reading the "BackgroundTaskEngineProvider" extension point
 * from the Eclipse extension registry. It instantiates the class named by the "class" attribute of
 * the first configuration element of the first extension. The engine is created once in the
 * constructor and kept in a field that getEngineInt returns. If instantiation throws
 * CoreException, only the stack trace is printed, so the field and getEngineInt stay null.
 */
package com.renvorio.pacs.background;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * implementation of the {@link BackgroundTaskEngineFactory}.
 */
public class BackgroundTaskEngineFactoryEclipseImpl implements BackgroundTaskEngineFactory {

	private IBackgroundTaskEngine backEngine;

	/**
	 * Instantiates a new {@link BackgroundTaskEngineFactory} based on the eclipse extension registry for "com.renvorio.pacs.core.shared.BackgroundTaskEngineProvider".
	 */
	public BackgroundTaskEngineFactoryEclipseImpl() {
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(
				"com.renvorio.pacs.core.shared.BackgroundTaskEngineProvider");
		IExtension[] extensions = point.getExtensions();
		// At least one extension must be contributed, or indexing the empty array throws. Later
		// extensions and elements are ignored.
		IConfigurationElement[] elements = extensions[0].getConfigurationElements();
		if (elements == null || elements.length == 0) {
			throw new IllegalStateException("no background task engine implementation found");
		}
		try {
			// The class named in the "class" attribute must implement IBackgroundTaskEngine, or
			// the cast throws ClassCastException.
			backEngine = (IBackgroundTaskEngine) elements[0].createExecutableExtension("class");
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	protected IBackgroundTaskEngine getEngineInt() {
		return backEngine;
	}
}
