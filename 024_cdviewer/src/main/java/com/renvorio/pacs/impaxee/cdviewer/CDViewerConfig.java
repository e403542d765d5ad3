/*
 * A configuration source at the lowest priority that loads its values into the cache once, on the
 * first requestKey call. It reads the bundled /config.xml, then, if HANGING.XML exists in the
 * working directory, every typed item of each parsed group under the Default role. Later key
 * requests, updates and change notices return false, and storing does nothing.
 */
package com.renvorio.pacs.impaxee.cdviewer;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.logging.ALogger;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CDViewerConfig implements IConfigurationSource {
	
	public static final String DEFAULT_ROLE_NAME = "Default";
	private static ALogger log = ALogger.getLogger(CDViewerConfig.class);
	private Object lock = new Object();
	private boolean initiated = false;

	@Override
	public ConfigSourcePriority getPriority() {
		return ConfigSourcePriority.Lowest;
	}
	
	@Override
	public boolean isSupportingRoles() {
		return false;
	}

	@Override
	public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
		// Only the call that does the load returns true; a caller that finds the flag set, before
		// or inside the lock, gets false.
		if (!this.initiated) {
			synchronized (this.lock) {
				if (this.initiated) {
					return false;
				}
				
				try {
					{
						InputStream cStream = this.getClass().getResourceAsStream("/config.xml");
						PacsConfigParser.readModuleConfig(null, cStream, cache);
						cStream.close();
					}
					final File outSideConfig = new File("HANGING.XML");
					if (outSideConfig.exists()) {
						Map<String, ConfigurationItems> map = ServerConfigParser.parseCacheFiles(null, outSideConfig, ConfigLevel.User);
						for (Map.Entry<String, ConfigurationItems> group : map.entrySet()) {
							initialize(group.getKey(), cache, group.getValue());
						}
					}
				} catch (Exception e) {
					CDViewerConfig.log.error("Config Error", e);
				}
				
				// The flag is set even after an exception, so a failed load is not retried.
				this.initiated = true;
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Items without a type are skipped; the key name is split on dots, e.g. a.b.c becomes a, b and
	 * c. Each item's failure is logged on its own so the remaining items still load.
	 */
	private void initialize(String pluginVersion, IConfigurationCache cache, ConfigurationItems items) {
		if (items.items != null && items.items.size() > 0) {
			for (ConfigurationItem item : items.items) {
				if (item.getType() == null) {
					continue; // ignore items without a type
				}
				
				final String[] tokens = StringUtils.split(item.getKeyName(), '.');
				try {
					cache.initValue(item.getLevel(), tokens, item.getType(), item.getValue(), DEFAULT_ROLE_NAME);
				} catch (Exception e) {
					CDViewerConfig.log.error("Error on config initialisation", e);
				}
			}
		}
	}
	
	@Override
	public boolean requestKeyUpdate(IConfigurationCache cache, String key, List<String> pluginName, String role, boolean toDelete) {
		return false;
	}

	@Override
	public boolean valueModified(String key, ConfigLevel level, String role, Object value, ConfigType type) {
		return false;
	}

	@Override
	public void notifyPluginNotCached(String prefix, List<String> pluginName, String role) {
		// ignore
	}

	@Override
	public void notifyPluginNotCached(String prefix, String pluginName, String role) {
		// Wraps the single plugin name in a list and hands it to the list variant, which ignores
		// it.
		notifyPluginNotCached(prefix, Collections.singletonList(pluginName), role);
	}

	@Override
	public void storeConfig() {}

	@Override
	public void storeForRole(String role) {}

}
