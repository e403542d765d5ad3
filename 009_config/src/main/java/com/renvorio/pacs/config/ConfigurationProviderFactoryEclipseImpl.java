package com.renvorio.pacs.config;

import com.renvorio.pacs.config.provider.internal.ConfigTree;

/**
 * Holds the one configuration tree of the program; its values come from the configuration
 * sources registered at {@link IConfigurationSource#CONFIGURATION_SOURCE_EXT_PT}.
 */
public class ConfigurationProviderFactoryEclipseImpl extends ConfigurationProviderFactory implements IConfigurationAdministrationFactory {

	private final ConfigTree root = new ConfigTree();

	public ConfigurationProviderFactoryEclipseImpl() {
		super();
	}

	@Override
	protected IConfigurationProvider getConfigInt() {
		// The configuration and the base configuration are the same tree object. Role-specific
		// views come only from getConfigForRole.
		return root;
	}

	@Override
	protected IConfigurationProvider getBaseConfigInt() {
		return root;
	}

	@Override
	protected IConfigurationAdministrationFactory getAdministrationFactoryInt() {
		return this;
	}

	@Override
	public IConfigurationProvider getConfigForRole(String role) {
		// Each call returns a new clone of the tree for the role.
		return root.clone(role);
	}

	@Override
	public void updateSubtree(String key) {
		root.updateCache(key);
	}
}
