/*
 * Wraps one Eclipse registry configuration element as an ExtensionRecord. getExtensions builds one
 * record for each configuration element of each extension that contributes to the named extension
 * point, keeping registry order. Each record can then create the object named by its element's
 * class attribute, or read any other attribute by name.
 */
package com.renvorio.pacs.core;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

public class EclipseExtensionRecord extends ExtensionRecord{
	private static final ALogger LOGGER = ALogger.getLogger(EclipseExtensionRecord.class);
	
	private IConfigurationElement configElement;
	
	public EclipseExtensionRecord(IConfigurationElement ce) {
		configElement = ce;
	}

	public static List<ExtensionRecord> getExtensions(String extensionPoint) {
		List<ExtensionRecord> ces = new ArrayList<>();

		IExtensionPoint extp = RegistryFactory.getRegistry().getExtensionPoint(extensionPoint);
		for (IExtension extension : extp.getExtensions()) {
			for (IConfigurationElement ce : extension.getConfigurationElements()) {
				ces.add(new EclipseExtensionRecord(ce));
			}
		}

		return ces;
	}

	@Override
	public Object createExtension() {
		try {
			// Instantiates the class named in the element's "class" attribute.
			return this.configElement.createExecutableExtension("class");
		} catch (CoreException e) {
			// Creation failures are logged and turned into null, so callers must check the result.
			LOGGER.error("Error occured when creating extension in EclipseExtensionRecord.createExtension() {}", e);
			return null;
		}

	}

	@Override
	public Object getAttribute(String name) {
		return configElement.getAttribute(name);
	}

}
