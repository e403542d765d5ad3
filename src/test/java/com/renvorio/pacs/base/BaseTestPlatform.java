/*
 * Static helpers let tests add extension points and extensions to the Eclipse extension registry.
 * They hand XML fragments to TestExtensionRegistry.contribute, each under a new contribution name.
 * extend calls declare first so a point exists before extensions for it arrive, and declare checks
 * the live registry and skips points already present. registerConfiguration adds the nested Source
 * as a configuration source once, guarded by a static flag, and Source feeds the fixed PACSCONFIG
 * into the configuration cache on its first key request. Every public helper is synchronized on
 * the class, so concurrent setup does not interleave checks and contributions.
 */
package com.renvorio.pacs.base;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.config.TestConfigurationSource;
import com.renvorio.pacs.config.TestExtensionRegistry;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Joins the factories of the base parts (003 008 022 023 047 042 043) for the tests as the program's
 * plugin.xml does, through {@link TestExtensionRegistry}: extension points are declared only where
 * no other test declared them yet, and a configuration source with the settings these parts read is
 * added next to {@link TestConfigurationSource}.
 */
public final class BaseTestPlatform {

	/** The settings the base parts read. */
	public static final String PACSCONFIG = "<PacsConfiguration><LookupSequence>"
			+ "<Sequence Key=\"com\" Value=\"Local.Manufacturer\"/>"
			+ "<Sequence Key=\"impaxee\" Value=\"Local.Manufacturer\"/>"
			+ "<Sequence Key=\"listtext\" Value=\"Local.Manufacturer\"/>"
			+ "</LookupSequence><Manufacturer><Config Key=\"com\"><Config Key=\"renvorio\">"
			+ "<Config Key=\"pacs\"><Config Key=\"event\"><Config Key=\"processingThreads\" Type=\"Long\">2</Config></Config></Config>"
			+ "<Config Key=\"memcache\">"
			+ "<Config Key=\"UseDisk\" Type=\"Boolean\">true</Config>"
			+ "<Config Key=\"PersistentCacheDir\" Type=\"String\">TEMP</Config>"
			+ "<Config Key=\"KeepFootprintSmall\" Type=\"Boolean\">false</Config>"
			+ "<Config Key=\"MinimumFreePercentage\" Type=\"String\">0.15</Config>"
			+ "<Config Key=\"CleanFreePercentage\" Type=\"String\">0.25</Config>"
			+ "<Config Key=\"DiskFreeLimit\" Type=\"String\">1MB</Config>"
			+ "<Config Key=\"DiskSizeLimit\" Type=\"String\">1GB</Config>"
			+ "<Config Key=\"SessionPersistence\" Type=\"Boolean\">false</Config>"
			+ "<Config Key=\"ContinuousCacheCleanup\" Type=\"Boolean\">true</Config>"
			+ "<Config Key=\"SlowCacheWriting\" Type=\"Boolean\">false</Config>"
			+ "<Config Key=\"UseNativeDLL\" Type=\"Boolean\">false</Config>"
			+ "<Config Key=\"BlockWritingWhenMoreAvailableGB\" Type=\"Long\">0</Config>"
			+ "</Config></Config></Config>"
			+ "<Config Key=\"impaxee\"><Config Key=\"workstation\"><Config Key=\"MONITORS\">"
			+ "<Config Key=\"Monochrome\" Type=\"Boolean\">false</Config></Config></Config></Config>"
			+ "<Config Key=\"listtext\"><Config Key=\"language\" Type=\"String\">de</Config>"
			+ "<Config Key=\"workstation\"><Config Key=\"country\" Type=\"String\">at</Config></Config></Config>"
			+ "</Manufacturer></PacsConfiguration>";

	/**
	 * The factory implementations the program loads by name (FactorySelector), named here so that a
	 * test compiled alone compiles them too.
	 */
	static final Class<?>[] FACTORIES = { com.renvorio.pacs.config.ConfigurationProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.config.ConfigurationSourceFactoryEclipseImpl.class,
			com.renvorio.pacs.login.URLProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.core.app.ApplicationInformationFactoryEclipseImpl.class,
			com.renvorio.pacs.event.EventEngineFactoryEclipseImpl.class,
			com.renvorio.pacs.event.ListenerSynchronizationFactoryEclipseImpl.class,
			com.renvorio.pacs.event.EventDispatcherFactoryEclipseImpl.class,
			com.renvorio.pacs.event.EventHookContainerFactoryEclipseImpl.class,
			com.renvorio.pacs.event.internal.listener.ListenerProviderPluginEclipseImpl.class,
			com.renvorio.pacs.event.dispatch.exp.EventDispatcher.class,
			com.renvorio.pacs.event.EventEngine.class,
			com.renvorio.pacs.event.ListenerSynchronization.class,
			com.renvorio.pacs.cache.DataCacheProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.instrumentation.InstrumentorFactoryEclipseImpl.class,
			com.renvorio.pacs.memcache.CachedObjectHandlerFactoryEclipseImpl.class,
			com.renvorio.pacs.memcache.DataCache.class };

	/**
	 * Set once Source has been contributed, so repeated registerConfiguration calls in one JVM do
	 * not add it twice.
	 */
	private static boolean configRegistered;

	private BaseTestPlatform() {
	}

	/**
	 * Declares the extension points that are not declared yet.
	 */
	public static synchronized void declare(String... pointIds) throws Exception {
		// Collects one extension-point element for each point that is still missing, so a single
		// contribution covers all of them.
		StringBuilder body = new StringBuilder();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		for (String id : pointIds) {
			// A null registry counts as nothing declared. The name is the part after the last dot:
			// a.b.DataAction gives DataAction, and an id without a dot is used whole, since
			// lastIndexOf returns -1.
			if (registry == null || registry.getExtensionPoint(id) == null) {
				body.append("<extension-point id=\"").append(id).append("\" name=\"")
						.append(id.substring(id.lastIndexOf('.') + 1)).append("\"/>");
			}
		}
		// Nothing is contributed when every point already exists; System.nanoTime keeps
		// contribution names distinct between calls.
		if (body.length() > 0) {
			TestExtensionRegistry.contribute("base-points-" + System.nanoTime(), body.toString());
		}
	}

	/**
	 * @return true if the extension point has an extension already
	 */
	public static synchronized boolean hasExtensions(String pointId) {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		// True only when the point exists and has at least one extension; a missing registry or
		// point gives false.
		return registry != null && registry.getExtensionPoint(pointId) != null
				&& registry.getExtensionPoint(pointId).getExtensions().length > 0;
	}

	/**
	 * Adds one extension: <code>elements</code> is the content of the extension element.
	 */
	public static synchronized void extend(String pointId, String elements) throws Exception {
		// The point must exist before an extension for it is contributed. Each call adds its own
		// contribution, so two calls for one point add two extensions.
		declare(pointId);
		TestExtensionRegistry.contribute("base-ext-" + System.nanoTime(),
				"<extension point=\"" + pointId + "\">" + elements + "</extension>");
	}

	/**
	 * Registers the test configuration sources (once).
	 */
	public static synchronized void registerConfiguration() throws Exception {
		// TestConfigurationSource.register runs on every call; only the Source contribution is
		// guarded by configRegistered.
		TestConfigurationSource.register();
		if (!configRegistered) {
			extend(IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT,
					"<source class=\"" + Source.class.getName() + "\"/>");
			configRegistered = true;
		}
	}

	/**
	 * A configuration source holding {@link BaseTestPlatform#PACSCONFIG}.
	 */
	public static class Source implements IConfigurationSource {

		/**
		 * Held per instance, so each Source object loads PACSCONFIG into the cache at most once
		 * successfully.
		 */
		private boolean loaded;

		/**
		 * The first key request parses the whole PACSCONFIG into the cache and returns true,
		 * whatever key was asked for; later requests return false. A parse failure is rethrown as
		 * IllegalStateException and leaves loaded false, so the next request tries again.
		 */
		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			if (loaded) {
				return false;
			}
			try {
				PacsConfigParser.readModuleConfig(null,
						new ByteArrayInputStream(PACSCONFIG.getBytes(StandardCharsets.UTF_8)), cache);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			loaded = true;
			return true;
		}

		public boolean requestKeyUpdate(IConfigurationCache cache, String key, List<String> path, String role,
				boolean force) {
			// Update and change requests always report false, and the store and notify methods do
			// nothing.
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
			return ConfigSourcePriority.Lowest;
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
