/*
 * Fills the base factory's static hook containers and singleton lists from the Eclipse extension
 * registry at construction. Each collector reads only the first configuration element of each
 * extension, and logs and skips an extension whose class cannot be created. It creates its
 * container or list before looking at the extensions, so having no extensions gives an empty
 * container rather than null.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.event.internal.lazy.LazyListenerProvider;
import com.renvorio.pacs.event.internal.listener.ListenerProviderInstance;
import com.renvorio.pacs.logging.ALogger;

import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class EventHookContainerFactoryEclipseImpl extends EventHookContainerFactory {
	
	private static final ALogger LOGGER = ALogger.getLogger(EventHookContainerFactoryEclipseImpl.class);

	/**
	 * Each collector replaces its static container or list, so constructing a second instance
	 * discards what the first one collected.
	 */
	public EventHookContainerFactoryEclipseImpl() {
		collectSyncExtensions();
		collectAsyncExtensions();
		collectSingeltonExtensions();
		collectProviderExtensions();
	}

	protected void collectSyncExtensions() {
		IExtensionPoint extp = Platform.getExtensionRegistry()
				.getExtensionPoint(IEventHook.SYNC_EXT_PT);
		IExtension[] ext = extp.getExtensions();
		syncEventHooks = new SyncEventHookContainer();

		if (ext == null)
			return;

		for (IExtension i : ext) {
			try {
				IConfigurationElement[] ce = i
						.getConfigurationElements();
				LOGGER.debug("sync hook loaded: "
						+ i.getUniqueIdentifier());
				// Sync hooks must implement IEventHook; a class that does not fails the cast with
				// ClassCastException, which the CoreException handler does not catch.
				syncEventHooks
						.add((IEventHook) ce[0].createExecutableExtension("class"));
			} catch (CoreException e) {
				LOGGER.warn("Error during SyncExtension collection.", e);
			}
		}
	}

	protected void collectAsyncExtensions() {
		IExtensionPoint extp = Platform.getExtensionRegistry()
				.getExtensionPoint(IEventHook.ASYNC_EXT_PT);
		IExtension[] ext = extp.getExtensions();
		asyncEventHooks = new AsyncEventHookContainer();

		if (ext == null)
			return;

		for (IExtension i : ext) {
			try {
				IConfigurationElement[] ce = i
						.getConfigurationElements();
				LOGGER.debug("async hook loaded: "
						+ i.getUniqueIdentifier());
				asyncEventHooks
						.add((IEventListener) ce[0].createExecutableExtension("class"));
			} catch (CoreException e) {
				LOGGER.warn("Error during AsyncExtension collection.", e);
			}
		}
	}

	protected void collectSingeltonExtensions()
	{
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.core.shared.EventListenerSingelton");
		IExtension[] ext = extp.getExtensions();
		singleEventListener = new Vector<RegisterInfo>();
		
		if (ext==null) return;
		
		for (IExtension i: ext)
		{
			try
			{
				IConfigurationElement[] ce=i.getConfigurationElements();
				// parseBoolean gives false for a missing attribute, so listeners are created
				// eagerly unless lazy equals true, ignoring case.
				boolean lazy = Boolean.parseBoolean(ce[0].getAttribute("lazy"));
				String path = ce[0].getAttribute("path");
				if (lazy) {
					// The lazy path passes the configuration element along without creating the
					// class here; the eager path creates the class now and wraps it in
					// ListenerProviderInstance.
					singleEventListener.add(new RegisterInfo(new LazyListenerProvider(ce[0]), path));
				} else {
					singleEventListener.add(new RegisterInfo(new ListenerProviderInstance((IEventListener) ce[0].createExecutableExtension("class")), path));
				}
			}
			catch (CoreException e)
			{
				LOGGER.warn("Error during SingeltonExtension collection.", e);
			}
		}
	}

	protected void collectProviderExtensions()
	{
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.core.shared.EventListenerProviderSingelton");
		IExtension[] ext = extp.getExtensions();
		singleEventListenerProvider = new Vector<RegisterInfo>();
		
		if (ext==null) return;
		
		for (IExtension i: ext)
		{
			try
			{
				IConfigurationElement[] ce=i.getConfigurationElements();
				String path = ce[0].getAttribute("path");
				// The class must implement IEventListenerProvider; the type argument is not
				// checked at run time.
				singleEventListenerProvider.add(new RegisterInfo((IEventListenerProvider<IEventListener>) ce[0].createExecutableExtension("class"), path));
			}
			catch (CoreException e)
			{
				LOGGER.warn("Error during ProviderExtension collection.", e);
			}
		}
	}
}
