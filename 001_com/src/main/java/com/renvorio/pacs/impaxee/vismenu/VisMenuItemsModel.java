/*
 * Provides the vis-menu items model, whose actions are persisted through the configuration
 * provider it is given. getRuntimeInstance builds one shared instance on the global configuration
 * on first use, under a lock, so concurrent callers get the same object. createInstance returns a
 * fresh instance for any other provider.
 */
package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.actions.PActionPersistenceContainer;
import com.renvorio.pacs.impaxee.config.Config;

import org.w3c.dom.Node;

/**
 * A model reader to read the menu-items model, constructed from a set of
 * VisMenuAction instances.
 *
 */
public class VisMenuItemsModel extends AbstractVisMenuModel {
	private static VisMenuItemsModel runtimeInstance;
	
	private VisMenuItemsModel(IConfigurationProvider cp) {
		super(cp);
	}
	
	public static synchronized VisMenuItemsModel getRuntimeInstance() {
		if(runtimeInstance == null) {
			runtimeInstance = new VisMenuItemsModel(ConfigurationProviderFactory.getConfig());
		}
		return runtimeInstance;
	}
	
	/**
	 * Create new instance using given configuration provider for
	 * persistence of data to.
	 */
	public static VisMenuItemsModel createInstance(IConfigurationProvider cp) {
		return new VisMenuItemsModel(cp);
	}

	@Override
	protected VisMenuActionPersistenceContainer createActionContainer(IConfigurationProvider cp) {
		return new VisMenuActionPersistenceContainer(cp);
	}


	
	
	/**
	 * Stores items under the VisMenu key plus ".Entries.Items" and reads defaults from the
	 * DefaultEntries.Items key. Each stored node is turned back into an action by
	 * VisMenuAction.create.
	 */
	private static class VisMenuActionPersistenceContainer extends PActionPersistenceContainer<VisMenuAction> {

		public VisMenuActionPersistenceContainer(IConfigurationProvider cp) {
			super(cp, Config.impaxee.jvision.VisMenu.getKey() + ".Entries.Items", Config.impaxee.jvision.VisMenu.DefaultEntries.Items.getKey());
		}

		@Override
		protected VisMenuAction createActionRef(Node node) throws Exception {
			return VisMenuAction.create(node);
		}
	}	
}
