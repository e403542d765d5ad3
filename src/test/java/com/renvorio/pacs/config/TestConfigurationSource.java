package com.renvorio.pacs.config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A configuration source holding {@link #PACSCONFIG}, registered at the ConfigurationSource extension point
 * like the program's sources, for the tests that read settings through
 * {@link ConfigurationProviderFactory#getConfig()}. The factories keep their sources once read, so all
 * such tests share this one source.
 */
public class TestConfigurationSource implements IConfigurationSource {

	/** The settings of the tests: a pacsconfig.xml with lookup sequences, defaults and a Site level. */
	public static final String PACSCONFIG = "<PacsConfiguration><LookupSequence>"
			+ "<Sequence Key=\"logging\" Value=\"Local.Manufacturer\"/>"
			+ "<Sequence Key=\"viewer\" Value=\"User.Site.Manufacturer\"/>"
			+ "<Sequence Key=\"printers\" Value=\"Site.Manufacturer\"/>"
			+ "</LookupSequence><Manufacturer>"
			+ "<Config Key=\"logging\"><Config Key=\"level\" Type=\"String\">WARN</Config>"
			+ "<Config Key=\"appender\" Type=\"String\">file</Config>"
			+ "<Config Key=\"maxFiles\" Type=\"Long\">5</Config></Config>"
			+ "<Config Key=\"viewer\"><Config Key=\"zoom\" Type=\"Double\">1.5</Config>"
			+ "<Config Key=\"titlebar\" Type=\"Boolean\">true</Config></Config>"
			+ "<ConfigList Key=\"printers\"><Config Order=\"0\"><Config Key=\"name\" Type=\"String\">Laser</Config></Config>"
			+ "<Config Order=\"1\"><Config Key=\"name\" Type=\"String\">Film</Config></Config></ConfigList>"
			+ "</Manufacturer><Site>"
			+ "<Config Key=\"viewer\"><Config Key=\"zoom\" Type=\"Double\">2.0</Config></Config>"
			+ "</Site></PacsConfiguration>";

	/** The values changed through the tree, as "key@level=value". */
	public static final List<String> modified = new ArrayList<>();

	/**
	 * Set once per JVM; the factories keep the sources they read, so a second contribution would
	 * only add a duplicate.
	 */
	private static boolean registered;

	/** Registers the source once. */
	public static synchronized void register() throws Exception {
		if (!registered) {
			// This contribution declares the extension point itself; every other source has to be
			// contributed after it.
			TestExtensionRegistry.contribute("config-test",
					"<extension-point id=\"" + CONFIGURATION_SOURCE_EXT_PT + "\" name=\"ConfigurationSource\"/>"
							+ "<extension point=\"" + CONFIGURATION_SOURCE_EXT_PT + "\">"
							+ "<source class=\"" + TestConfigurationSource.class.getName() + "\"/></extension>");
			registered = true;
		}
	}

	/**
	 * Per instance. The first request parses all of PACSCONFIG into the cache, whatever key was
	 * asked for; later requests return false.
	 */
	private boolean loaded;

	public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
		if (loaded) {
			return false;
		}
		try {
			PacsConfigParser.readModuleConfig(null, new ByteArrayInputStream(PACSCONFIG.getBytes(StandardCharsets.UTF_8)), cache);
		} catch (Exception e) {
			// requestKey declares no checked exceptions, so parse failures are wrapped.
			throw new IllegalStateException(e);
		}
		loaded = true;
		return true;
	}

	public boolean requestKeyUpdate(IConfigurationCache cache, String key, List<String> path, String role, boolean force) {
		return false;
	}

	public boolean valueModified(String key, ConfigLevel configLevel, String role, Object value, ConfigType type) {
		// For example "logging.appender@Local=console". The list is static and never cleared, so
		// it grows across tests, and checks use contains.
		modified.add(key + "@" + configLevel + "=" + value);
		return false;
	}

	public void storeForRole(String role) {
	}

	public void storeConfig() {
	}

	public ConfigSourcePriority getPriority() {
		// Above the Lowest priority of ShippedConfigurationSource.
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
