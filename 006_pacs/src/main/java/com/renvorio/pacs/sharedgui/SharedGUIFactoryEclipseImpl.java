/*
 * Fills the inherited providers map with one lazy proxy per configuration element of the SharedGUI
 * extension point, keyed by the element's domain attribute. A proxy creates the real provider
 * class only on the first createWidgetInstance call. If creation fails, the error is logged, the
 * proxy becomes its own delegate, and from then on it returns null without trying again.
 */
package com.renvorio.pacs.sharedgui;

import com.renvorio.pacs.logging.ALogger;

import java.util.Map;

import javax.swing.JComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Platform.getExtensionRegistry() accessor
 */
public class SharedGUIFactoryEclipseImpl extends SharedGUIFactory
{
	private static final ALogger LOGGER = ALogger.getLogger(SharedGUIFactoryEclipseImpl.class);
	private static final String DOMAIN_ATTRIBUTE = "domain";
	
	public SharedGUIFactoryEclipseImpl()
	{
		org.eclipse.core.runtime.IExtensionRegistry er = Platform.getExtensionRegistry();
		
		final String extPoint = "com.renvorio.pacs.core.shared.SharedGUI";
		for(IConfigurationElement ce: er.getExtensionPoint(extPoint).getConfigurationElements())
		{
			String domain = ce.getAttribute(DOMAIN_ATTRIBUTE);
			providers.put(domain, new SharedGUIProviderEclipseProxy(ce));
		}
	}
	
	private class SharedGUIProviderEclipseProxy implements ISharedGUIProvider
	{
		private final IConfigurationElement ce;
		/**
		 * Null until first use, then either the created provider or, after a failed creation, this
		 * proxy itself; both create methods treat the self-reference as the failure marker.
		 */
		private ISharedGUIProvider delegate;
		
		public SharedGUIProviderEclipseProxy(IConfigurationElement ce)
		{
			this.ce = ce;
		}

		@Override
		public JComponent createWidgetInstance(final String id, Map<String, Object> properties)
		{
			createDelegateIfNecessary();
			if(delegate==this) return null;
			
			return delegate.createWidgetInstance(id, properties);
		}

		@Override
		public JComponent createWidgetInstance(final String id)
		{
			createDelegateIfNecessary();
			if(delegate==this) return null;
			
			return delegate.createWidgetInstance(id);
		}
		
		private void createDelegateIfNecessary()
		{
			if(delegate==null)
			{
				try
				{
					delegate = (ISharedGUIProvider)ce.createExecutableExtension("class");
				}
				catch (CoreException e)
				{
					// Pointing the delegate at this proxy stops later calls from repeating the
					// failing creation, so callers get null instead of an exception.
					delegate = this;
					LOGGER.error("Creating extension failed for '{}'", ce.getAttribute(DOMAIN_ATTRIBUTE), e);
				}
			}
		}
	}
}
