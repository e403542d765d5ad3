/*
 * Eclipse-based factory that reads the advanced filter entry providers from the extension registry
 * once, in its constructor, and hands out the same list on every request.
 */
package com.renvorio.pacs.listtext.lta.filter.advanced.internal;

import com.renvorio.pacs.listtext.lta.filter.advanced.IAdvancedFilterEntryProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class AdvancedFilterEntryProviderFactoryEclipseImpl extends AdvancedFilterEntryProviderFactory
{

	private List<IAdvancedFilterEntryProvider> providers = new ArrayList<>();

	private static final ALogger log = ALogger.getLogger(AdvancedFilterEntryProviderFactoryEclipseImpl.class);
	
	
	public AdvancedFilterEntryProviderFactoryEclipseImpl()
	{

		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.listtext.integration.AdvancedFilterEntryProvider");
		for (IExtension ex : extp.getExtensions())
		{
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// Each configuration element names its provider class in the "class" attribute; a
			// CoreException is logged and that element skipped, so one broken contribution does
			// not stop the rest from loading.
			for (IConfigurationElement c : ce)
			{
				try
				{
					IAdvancedFilterEntryProvider provider;
					provider = (IAdvancedFilterEntryProvider) c.createExecutableExtension("class");
					providers.add(provider);
				}
				catch (CoreException e)
				{
					log.error("Advanced Filter Entry Provider", e);
				}
			}
		}
	}

	@Override
	protected List<IAdvancedFilterEntryProvider> getIAdvancedFilterEntryProvidersInt()
	{
		// Returns the field itself, not a copy, so any change a caller makes is seen by all later
		// callers.
		return providers;
	}

}
