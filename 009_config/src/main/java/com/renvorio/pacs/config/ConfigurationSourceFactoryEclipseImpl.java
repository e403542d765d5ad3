package com.renvorio.pacs.config;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Builds the configuration sources from the Eclipse extension registry once, in the constructor,
 * and keeps them ordered by priority. getConfigInt then returns that array unchanged.
 */
public class ConfigurationSourceFactoryEclipseImpl extends ConfigurationSourceFactory {

	private static final ALogger LOGGER = ALogger.getLogger(ConfigurationProviderFactoryEclipseImpl.class);
	
	private IConfigurationSource[] config;
	
	@Override
	protected IConfigurationSource[] getConfigInt() {
		return config;
	}

	public ConfigurationSourceFactoryEclipseImpl() {
		ArrayList<IConfigurationSource> sources = new ArrayList<>();
		
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT);
		for (IExtension extension : extp.getExtensions()) {
			for (IConfigurationElement ce : extension.getConfigurationElements()) {
				try {
					// Each configuration element names its implementation in the "class"
					// attribute; one that fails to build is logged and skipped, so the others
					// still load.
					sources.add((IConfigurationSource)ce.createExecutableExtension("class"));
				} catch (CoreException e) {
					LOGGER.error("Unable to create configuration source implementation instance", e);
				}
			}
		}
		Collections.sort(sources, new Comparator<IConfigurationSource>() {
			@Override
			public int compare(IConfigurationSource first, IConfigurationSource second) {
				// Sorts by ascending priority value: Medium (50) against High (90) gives -40, so
				// Medium comes first and High ends up last.
				return first.getPriority().getPriority() - second.getPriority().getPriority();					 		
			}
		});

		config = new IConfigurationSource[sources.size()];
		sources.toArray(config);
		
		// An empty registry is only logged; getConfig then returns an empty array, not null.
		if (config.length == 0) {
			LOGGER.error("No configuration source implementation found");
		} 		
	}
}
