/*
 * Checks the configuration for two deprecated keys. When one is set in a way that matters, it logs
 * a warning, empties or removes the key, and reports an action named DEPRECATED_CONFIG_KEY_ plus
 * the key. The gamma list counts only when non-empty; the orientation-sync key counts only when it
 * exists and is false, so a true value is left alone. As the log text notes, a key may come back
 * from an upper configuration level.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.logging.ALogger;

public class DeprecatedConfigKeyWatcher {
	private static final ALogger log = ALogger.getLogger(DeprecatedConfigKeyWatcher.class);
	private static final String DEPRECATED_CONFIG_KEY = "DEPRECATED_CONFIG_KEY_";

	public static void logDeprecatedConfigKeys() {
		String GAMMA_LUT = "impaxee.jvision.GAMMALUT";
		String AUTO_SYNC_ORIENTATION = "impaxee.jvision.SYNCHRONIZE.AutoSyncSameOrientation";

		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		if (!config.getList(GAMMA_LUT).isEmpty()) {
			logAndClearListKey(config, GAMMA_LUT);
		}
		if (config.exists(AUTO_SYNC_ORIENTATION) && !config.getBoolean(AUTO_SYNC_ORIENTATION)) {
			logAndRemoveKey(config, AUTO_SYNC_ORIENTATION);
		}
	}

	private static void logAndClearListKey(IConfigurationProvider config, String key) {
		log.warn("Deprecated config key '" + key + "' found!");
		config.getList(key).clear();
		AbstractPAction.notifyNonPActionPerformed(DEPRECATED_CONFIG_KEY + key);
		log.warn("Cleared deprecated config list key '" + key + "'. (But it may be inherited from an upper level again!)");
	}

	private static void logAndRemoveKey(IConfigurationProvider config, String key) {
		log.warn("Deprecated config key '" + key + "' found!");
		config.removeValue(key);
		AbstractPAction.notifyNonPActionPerformed(DEPRECATED_CONFIG_KEY + key);
		log.warn("Removed deprecated config key '" + key + "'. (But it may be inherited from an upper level again!)");
	}

}
