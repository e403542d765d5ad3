/*
 * Creates one factory when the class loads. FactorySelector is given this class's name, and the
 * class name it returns is instantiated reflectively. Subclasses fill the protected settings
 * field, and getSystemSettings returns it, which may be null.
 */
package com.renvorio.pacs.systemsettings;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.logging.ALogger;

public abstract class SystemSettingsFactory {
    
    protected static final ALogger logger = ALogger.getLogger(SystemSettingsFactory.class);

    private synchronized static SystemSettingsFactory initialize() {
        try {
            return (SystemSettingsFactory) Class.forName(
                FactorySelector.createFactory(SystemSettingsFactory.class.getName())).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            // Load or instantiation failures surface as a RuntimeException during class
            // initialization of this factory.
            throw new RuntimeException("failed to create registry " + SystemSettingsFactory.class.getName(), e);
        }
    }
    
    protected SystemSettingsFactory() {
    }

    public static SystemSettingsFactory getInstance() {
        return implementation;
    }

    /**
     * Static fields initialize in textual order, so logger is already set when a subclass
     * constructor runs here and logs.
     */
    private static final SystemSettingsFactory implementation = initialize();

    protected ICoreSystemSettings settings;

    public ICoreSystemSettings getSystemSettings() {
        return settings;
    }
}
