/*
 * Collects plugin activation listeners once, when constructed, by instantiating the "class"
 * attribute of every configuration element contributed to the PluginActivationListener extension
 * point, then returns that same read-only list on each request.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

class PluginActivationListenerFactoryEclipseImpl extends PluginActivationListenerFactory {

	private List<IPluginActivationListener> listeners;

	public PluginActivationListenerFactoryEclipseImpl() {
		List<IPluginActivationListener> list = new ArrayList<>();
		IExtensionPoint extp = Platform.getExtensionRegistry()
				.getExtensionPoint("com.renvorio.pacs.impaxee.PluginActivationListener");
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			if (ce != null) {
				// The try wraps the whole inner loop, so a CoreException stops the rest of that
				// extension's elements while keeping those already added, and continues with the
				// next extension.
				try {
					for (IConfigurationElement c : ce) {
						list.add((IPluginActivationListener) c.createExecutableExtension("class"));
					}
				} catch (CoreException e) {
					ALogger.getLogger(getClass()).error("Factory exception", e);
				}
			}
		}
		// Only this read-only view escapes, so callers cannot change the list.
		this.listeners = Collections.unmodifiableList(list);
	}

	@Override
	protected List<IPluginActivationListener> getPluginsActivationListenersInt() {

		return this.listeners;
	}

}
