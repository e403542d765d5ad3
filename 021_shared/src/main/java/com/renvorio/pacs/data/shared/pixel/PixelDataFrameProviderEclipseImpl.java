/*
 * Builds the pixel data frame provider from the Eclipse extension registry at construction. Each
 * configuration element contributed to the fixed extension point has its "class" attribute
 * instantiated, and getProvider returns the result.
 */
package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class PixelDataFrameProviderEclipseImpl extends PixelDataFrameProvider {

	private IPixelDataFrameProvider provider;

	public PixelDataFrameProviderEclipseImpl() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extp = registry.getExtensionPoint("com.renvorio.pacs.data.shared.PixelDataFrameProvider");

		for (IExtension ex : extp.getExtensions()) {
			for (IConfigurationElement c : ex.getConfigurationElements()) {
				try {
					// Each success overwrites the field, so the last element that instantiates
					// wins. On a CoreException the error is logged and the previous value,
					// possibly null, stays.
					provider = (IPixelDataFrameProvider) c.createExecutableExtension("class");
				} catch (CoreException e) {
					ALogger.getLogger(PixelDataFrameProviderEclipseImpl.class).error("DataInfoNode Provider", e);
				}
			}
		}
	}

	@Override
	public IPixelDataFrameProvider getProvider() {
		return provider;
	}
}
