package com.renvorio.pacs.listtext.lta.uiconfig;

/**
 *
 * This Interface represents the information, which are needed to configure The listtext.lta UI Components from
 * the agfa.properties files
 */
public interface ILTAUIConfiguration {

    /**
     * Requests the font scaling flag from LTAUIConfiguration.
     *
     * @return <code>true</code> if scale fonts is activated.
     */
    public boolean getFontScaling();

    /**
     * Requests the correction factor of a scaled font from LTAUIConfiguration.
     *
     * @return the number of the font scaling correction factor.
     */
    public double getFontScalingCorrection();

}
