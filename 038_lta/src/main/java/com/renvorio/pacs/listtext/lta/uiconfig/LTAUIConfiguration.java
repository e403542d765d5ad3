package com.renvorio.pacs.listtext.lta.uiconfig;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;

/**
 *
 * Retrieves configuration data for use with the listtext.lta UI Components.
 * The values are read via a <code>IConfigurationProvider</code>.
 */
public class LTAUIConfiguration implements ILTAUIConfiguration {

    private static final ALogger log = ALogger.getLogger(LTAUIConfiguration.class);

    private static final String ROOT = "listtext.lta";

    private IConfigurationProvider configProvider;

    private boolean fontScalingEnabled;
    private double fontScalingCorrection;

    public LTAUIConfiguration() {
        // The provider is fetched once here; values read later from it are not refreshed unless
        // createConfigurationData is called again.
        this.configProvider = ConfigurationProviderFactory.getConfig();
        createConfigurationData();
    }

    /**
     * Creates the configuration data from the configuration entries. The decision of the creation of the
     * <code>fontScalingEnabled</code> is delegated to {@link #createFontScaling(IConfigurationProvider)}.
     * The decision of the creation of the <code>fontScalingCorrection</code> is delegated to
     * {@link #createFontScalingCorrection(IConfigurationProvider)}.
     *
     * @see IConfigurationProvider
     * @see #createFontScaling(IConfigurationProvider)
     * @see #createFontScalingCorrection(IConfigurationProvider)
     */
    public void createConfigurationData() {
        // just to be sure
        if (configProvider == null) {
            // With no provider both fields keep their Java defaults, so scaling reads false and
            // the correction factor reads 0.0, not the 1.0 fallback used for a broken entry.
            return;
        }
        // The flag and the factor are read on their own, so a broken flag entry falls back to
        // false while the factor can still be read.
        this.fontScalingEnabled = createFontScaling(configProvider);
        this.fontScalingCorrection = createFontScalingCorrection(configProvider);
    }

    /*
    * (non-Javadoc)
    * @see com.renvorio.pacs.listtext.lta.uiconfig.ILTAUIConfiguration#getFontScaling()
    */
    @Override
    public boolean getFontScaling() {
        return fontScalingEnabled;
    }

    /*
    * (non-Javadoc)
    * @see com.renvorio.pacs.listtext.lta.uiconfig.ILTAUIConfiguration#getFontScalingCorrection()
    */
    @Override
    public double getFontScalingCorrection() {
        return fontScalingCorrection;
    }

    // ---------------------------------------------------------------
    // Creators
    /**
     * Reads the font scaling flag from {@link IConfigurationProvider}.
     * Whenever an {@link IllegalArgumentException} occurs it will be logged
     * and the <code>false</code> will be presented as a default.
     *
     * @param config
     *            the configuration provider to get the font scaling configuration entry from.
     * @return <code>true</code> if font scaling is activated.
     */
    protected boolean createFontScaling(IConfigurationProvider config) {

        boolean result;
        try {
            // Key is "listtext.lta.ui.font.scaling". Only IllegalArgumentException is caught; any
            // other exception from the provider reaches the constructor's caller.
            result = config.getBoolean(ROOT + ".ui.font.scaling");
        } catch (IllegalArgumentException e) {
            // somehow the configuration is broken
            log.error("Config Error", e);
            result = false;
        }

        return result;
    }

    /**
     * Reads the font scaling correction faktor from {@link IConfigurationProvider}.
     * Whenever an {@link IllegalArgumentException} occurs it will be logged
     * and <code>1.0</code> will be used as a default.
     *
     * @param config
     *            the configuration provider to read the font scaling correction factor from.
     * @return the font scaling correction factor
     */
    protected double createFontScalingCorrection(IConfigurationProvider config) {

        double result;
        try {
            // Key is "listtext.lta.ui.font.scale_correction". No range check is made, so zero or
            // negative values pass through unchanged.
            result = config.getDouble(ROOT + ".ui.font.scale_correction");
        } catch (IllegalArgumentException e) {
            // somehow the configuration is broken
            log.error("Config Error", e);
            // 1.0 is the neutral factor: a font size multiplied by it stays the same.
            result = 1.0;
        }

        return result;
    }

}
