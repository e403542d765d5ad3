/*
 * Registers with BaseTestPlatform what the viewer tests need: a configuration source that reads
 * the bundled pacsconfig.xml, and the event extension points with default engine, listener
 * synchronization and dispatcher contributions where none exist yet. join() is synchronized and
 * guarded by a static flag, so the registration runs once per loaded class. Source reads the file
 * on its first key request and answers every later request, update or store call without doing
 * anything.
 */
package com.dordarex.jvision;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.event.EventEngine;
import com.renvorio.pacs.event.IEventDispatcher;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventHook;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.event.ListenerSynchronization;

import java.io.InputStream;
import java.util.List;

/**
 * Joins the viewer's settings for the tests as the program does: a configuration source at the
 * ConfigurationSource extension point that serves the shipped defaults, the pacsconfig.xml at the
 * bundle root; and the event engine, which the viewer's main class reaches when it is loaded.
 */
public final class ViewerTestPlatform {

	static final Class<?>[] FACTORIES = { com.renvorio.pacs.config.ConfigurationProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.config.ConfigurationSourceFactoryEclipseImpl.class,
			com.renvorio.pacs.event.EventEngineFactoryEclipseImpl.class,
			com.renvorio.pacs.event.ListenerSynchronizationFactoryEclipseImpl.class,
			com.renvorio.pacs.event.EventDispatcherFactoryEclipseImpl.class,
			com.renvorio.pacs.event.EventHookContainerFactoryEclipseImpl.class,
			com.renvorio.pacs.event.internal.listener.ListenerProviderPluginEclipseImpl.class,
			com.renvorio.pacs.event.dispatch.exp.EventDispatcher.class };

	/**
	 * Read and written only inside the synchronized join, so the class lock guards it.
	 */
	private static boolean registered;

	private ViewerTestPlatform() {
	}

	/**
	 * Registers the source of the shipped settings and the event engine (once).
	 */
	public static synchronized void join() throws Exception {
		if (registered) {
			return;
		}
		// The contribution is given as XML that names the Source class.
		BaseTestPlatform.extend(IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT,
				"<source class=\"" + Source.class.getName() + "\"/>");
		// The event extension points are declared before they are queried and contributed to
		// below.
		BaseTestPlatform.declare(IEventEngine.EXT_PT, IEventDispatcher.EXT_PT, IEventHook.SYNC_EXT_PT,
				IEventHook.ASYNC_EXT_PT, IEventListener.EXT_PT, IEventListenerProvider.EXT_PT,
				IEventListenerProvider.EVENTLISTENER_PROVIDER_EXT_PT, IListenerSynchronization.EXT_PT);
		// A default is added only when no engine is contributed, so one already present is kept;
		// the same holds for the next two points.
		if (!BaseTestPlatform.hasExtensions(IEventEngine.EXT_PT)) {
			BaseTestPlatform.extend(IEventEngine.EXT_PT, "<engine class=\"" + EventEngine.class.getName() + "\"/>");
		}
		if (!BaseTestPlatform.hasExtensions(IListenerSynchronization.EXT_PT)) {
			BaseTestPlatform.extend(IListenerSynchronization.EXT_PT,
					"<synchronization class=\"" + ListenerSynchronization.class.getName() + "\"/>");
		}
		if (!BaseTestPlatform.hasExtensions(IEventDispatcher.EXT_PT)) {
			BaseTestPlatform.extend(IEventDispatcher.EXT_PT,
					"<dispatcher class=\"com.renvorio.pacs.event.dispatch.exp.EventDispatcher\"/>");
		}
		// Set only after every step succeeded, so a join that threw runs all its steps again on
		// the next call.
		registered = true;
	}

	/**
	 * Serves /pacsconfig.xml.
	 */
	public static class Source implements IConfigurationSource {

		private boolean loaded;

		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			// After the first load the file is not read again, and the request reports that
			// nothing new was added.
			if (loaded) {
				return false;
			}
			// The file is taken from the root of the class path, and try-with-resources closes the
			// stream.
			try (InputStream in = ViewerTestPlatform.class.getResourceAsStream("/pacsconfig.xml")) {
				PacsConfigParser.readModuleConfig(null, in, cache);
			} catch (Exception e) {
				// Any read or parse failure surfaces as an unchecked exception from the key
				// request.
				throw new IllegalStateException(e);
			}
			// Set only after a successful read, so a failed read is tried again on the next
			// request.
			loaded = true;
			return true;
		}

		public boolean requestKeyUpdate(IConfigurationCache cache, String key, List<String> path, String role,
				boolean force) {
			// Updates, changed values and stores are not kept: the source only serves the shipped
			// defaults.
			return false;
		}

		public boolean valueModified(String key, ConfigLevel configLevel, String role, Object value, ConfigType type) {
			return false;
		}

		public void storeForRole(String role) {
		}

		public void storeConfig() {
		}

		public ConfigSourcePriority getPriority() {
			// The source is registered at medium priority and does not support roles.
			return ConfigSourcePriority.Medium;
		}

		public boolean isSupportingRoles() {
			return false;
		}

		public void notifyPluginNotCached(String plugin, String id, String description) {
		}

		public void notifyPluginNotCached(String plugin, List<String> path, String description) {
		}
	}
}
