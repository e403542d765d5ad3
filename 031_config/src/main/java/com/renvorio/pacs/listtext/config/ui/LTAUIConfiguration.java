/*
 * Reads two font-scaling settings under the "listtext.lta" node once, at construction, from the
 * shared configuration provider, then serves them from fields. If no provider is available, the
 * fields keep Java defaults (false and 0.0), not the fallbacks false and 1.0 used when a read
 * throws IllegalArgumentException. LTAUIConfigurationFactory hands out one shared instance.
 */
package com.renvorio.pacs.listtext.config.ui;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;

/**
 * GUI Configuration
 */
class LTAUIConfiguration implements ILTAUIConfiguration {
	/**
	 * Logger
	 */
	private static final ALogger log = ALogger.getLogger(LTAUIConfiguration.class);

	/**
	 * Prefix for both keys read below.
	 */
	private static final String ROOT = "listtext.lta";
	/**
	 * font scaling enabled
	 */
	private boolean fontScalingEnabled;

	/**
	 * font scaling correction factor
	 */
	private double fontScalingCorrection;

	/**
	 * configuration access provider
	 */
	private IConfigurationProvider configProvider;

	/**
	 * create default configuration class object
	 */
	public LTAUIConfiguration() {
		configProvider = ConfigurationProviderFactory.getConfig();

		// create configuration objects
		createConfigurationData();
	}

	public void createConfigurationData() {
		if (configProvider == null) {
			return;
		}
		fontScalingEnabled = createFontScaling(configProvider);
		fontScalingCorrection = createFontScalingCorrection(configProvider);
	}

	@Override
	public boolean getFontScaling() {
		return fontScalingEnabled;
	}

	@Override
	public double getFontScalingCorrection() {
		return fontScalingCorrection;
	}

	/**
	 * The key becomes "listtext.lta.ui.font.scaling"; a read that throws IllegalArgumentException
	 * is logged and turns scaling off.
	 */
	protected boolean createFontScaling(final IConfigurationProvider configProvider) {
		try {
			return configProvider.getBoolean(ROOT + ".ui.font.scaling");
		} catch (final IllegalArgumentException iaE) {
			log.error("Config Error", iaE);
			return false;
		}
	}

	/**
	 * A failing read falls back to 1.0 rather than 0.0.
	 */
	protected double createFontScalingCorrection(final IConfigurationProvider configProvider) {
		try {
			return configProvider.getDouble(ROOT + ".ui.font.scale_correction");
		} catch (final IllegalArgumentException iaE) {
			log.error("Config Error", iaE);
			return 1.0;
		}
	}

}
