package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.actions.PActionPersistenceContainer;
import com.renvorio.pacs.impaxee.config.Config;

import org.w3c.dom.Node;

/**
 * Menu model for the vis-display toolbar buttons. It keeps one lazily created, shared runtime
 * instance; separate instances can be made for other configuration providers.
 */
public class VisMenuButtonsModel extends AbstractVisMenuModel {

    /**
     * The runtime instance of the vis-display toolbar model.
     */
    private static VisMenuButtonsModel runtimeInstance;
    
    /**
     * Constructor.
     * 
     * @param configProvider the configuration provider.
     */
    private VisMenuButtonsModel(final IConfigurationProvider configProvider) {
        super(configProvider);
    }
    
    /**
     * Get the runtime instance of the vis-display toolbar model.
     * 
     * @return the runtime instance of the vis-display toolbar model.
     */
    public synchronized static VisMenuButtonsModel getRuntimeInstance() {
        if (runtimeInstance == null) {
            runtimeInstance = new VisMenuButtonsModel(ConfigurationProviderFactory.getConfig());
        }
        return runtimeInstance;
    }
    
    /**
     * Create a new vis-display toolbar model instance with the specified
     * configuration provider.
     * 
     * @param configProvider the configuration provider.
     * @return a new vis-display toolbar model instance.
     */
    public static VisMenuButtonsModel createInstance(final IConfigurationProvider configProvider) {
        return new VisMenuButtonsModel(configProvider);
    }
    
    @Override
    protected VisMenuActionPersistenceContainer createActionContainer(final IConfigurationProvider configProvider) {
        return new VisMenuActionPersistenceContainer(configProvider);
    }
    
    private static class VisMenuActionPersistenceContainer extends PActionPersistenceContainer<VisMenuAction> {
        public VisMenuActionPersistenceContainer(final IConfigurationProvider configProvider) {
            // Entries are stored under the vis-menu key with the suffix ".Entries.Buttons".
            // Defaults come from the DefaultEntries.Buttons key.
            super(
                    configProvider,
                    Config.impaxee.jvision.VisMenu.getKey() + ".Entries.Buttons",
                    Config.impaxee.jvision.VisMenu.DefaultEntries.Buttons.getKey()
            );
        }
        
        @Override
        protected VisMenuAction createActionRef(Node node) throws Exception {
            return VisMenuAction.create(node);
        }
    }
}
