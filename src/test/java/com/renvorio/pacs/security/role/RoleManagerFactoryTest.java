package com.renvorio.pacs.security.role;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.config.TestExtensionRegistry;

import org.junit.jupiter.api.Test;

/**
 * The role manager as the program joins it: made by the one provider registered at the RoleManagerProvider
 * extension point, which the shipped plugin.xml declares without registering a provider.
 */
class RoleManagerFactoryTest {

	@Test
	void withNoProviderRegisteredThereIsNoRoleManager() throws Exception {
		TestExtensionRegistry.contribute("role-manager-provider-test",
				"<extension-point id=\"" + IRoleManagerProvider.EXT_PT + "\" name=\"RoleManagerProvider\"/>");
		assertNull(RoleManagerFactory.getInstance());
	}
}
