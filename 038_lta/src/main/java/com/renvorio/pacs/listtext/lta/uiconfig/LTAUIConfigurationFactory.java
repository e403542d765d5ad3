package com.renvorio.pacs.listtext.lta.uiconfig;

/**
 *
 * Singleton objectfactory for {@link ILTAUIConfiguration}. To avoid the reading of the configuration for every LTA UI
 * Component which uses {@link ILTAUIConfiguration}, it is implemented as a singleton.
 */
public class LTAUIConfigurationFactory {

    private static ILTAUIConfiguration ltauiConfigurationInstance = null;

    /**
     * Creates a {@link LTAUIConfiguration} on its first call. On the second call, it only returns this reference.
     *
     * @return the {@link LTAUIConfiguration} to request the configuration data.
     */
    static synchronized public ILTAUIConfiguration getLTAUIConfiguration() {
        // The check and the assignment share the class lock, so concurrent first calls build only
        // one instance and read the configuration once.
        if (ltauiConfigurationInstance == null) {
            // A constructor that throws leaves the field null, so the next call tries again.
            ltauiConfigurationInstance = new LTAUIConfiguration();
        }
        return ltauiConfigurationInstance;
    }

}
