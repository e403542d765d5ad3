package com.renvorio.pacs.config;

import java.io.InputStream;
import java.util.List;

/**
 * A configuration source holding the program's shipped defaults (<code>/pacsconfig.xml</code> of
 * src/main/resources), with the lowest priority, for the tests of jobs whose classes read many
 * settings when they load. Registered at the ConfigurationSource point next to the other test
 * sources; call {@link #register()} before the configuration is read first.
 */
public class ShippedConfigurationSource implements IConfigurationSource {

	/**
	 * Contributing twice would add a second extension for the same class.
	 */
	private static boolean registered;

	/** Registers the source once. */
	public static synchronized void register() throws Exception {
		if (!registered) {
			// The test source's contribution declares the ConfigurationSource extension point, so
			// it has to be contributed before this extension.
			TestConfigurationSource.register();
			TestExtensionRegistry.contribute("config-shipped", "<extension point=\"" + CONFIGURATION_SOURCE_EXT_PT + "\">"
					+ "<source class=\"" + ShippedConfigurationSource.class.getName() + "\"/></extension>");
			registered = true;
		}
	}

	/**
	 * Per instance. The first request loads the whole file into the cache, whatever key was asked
	 * for; later requests return false.
	 */
	private boolean loaded;

	public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
		if (loaded) {
			return false;
		}
		try (InputStream in = ShippedConfigurationSource.class.getResourceAsStream("/pacsconfig.xml")) {
			PacsConfigParser.readModuleConfig(null, in, cache);
		} catch (Exception e) {
			// requestKey declares no checked exceptions, so parse and I/O failures are wrapped.
			throw new IllegalStateException(e);
		}
		loaded = true;
		return true;
	}

	/**
	 * Read-only: no updates are fetched and no written values are taken.
	 */
	public boolean requestKeyUpdate(IConfigurationCache cache, String key, List<String> path, String role, boolean force) {
		return false;
	}

	public boolean valueModified(String key, ConfigLevel configLevel, String role, Object value, ConfigType type) {
		return false;
	}

	public void storeForRole(String role) {
	}

	public void storeConfig() {
	}

	/**
	 * Below the Medium priority of TestConfigurationSource.
	 */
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
