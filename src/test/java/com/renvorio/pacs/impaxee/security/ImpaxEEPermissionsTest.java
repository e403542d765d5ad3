/*
 * Builds a permission set from three parts contributed through a test extension registry: a
 * configuration source whose keys come from an inline module config, five declared permissions
 * with parent paths, and the viewer's PermissionsProvider. The test then asks Permissions about
 * slash-separated paths and checks how an own setting, a parent's setting, a permission that does
 * not inherit and an undeclared path are answered.
 */
package com.renvorio.pacs.impaxee.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.config.TestConfigurationSource;
import com.renvorio.pacs.config.TestExtensionRegistry;
import com.renvorio.pacs.security.permission.IPermission;
import com.renvorio.pacs.security.permission.IPermissions;
import com.renvorio.pacs.security.permission.IPermissionsProvider;
import com.renvorio.pacs.security.permission.Permissions;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The viewer's permissions as the program joins them: the declared permissions, the viewer's provider, and
 * the settings <code>listtext.permissions.*</code>.
 */
class ImpaxEEPermissionsTest {

	/** The settings: Print allowed, ImageArea denied, ImageArea/AllowToEditShortCuts allowed. */
	public static class Source extends TestConfigurationSource {
		/**
		 * On each key request, after the base class has handled it, the same inline module config
		 * is parsed into the cache and the key is reported as served by returning true.
		 */
		@Override
		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			super.requestKey(cache, key, pluginName, role);
			try {
				// The lookup sequence sends listtext to the Manufacturer section, where the three
				// boolean settings sit under listtext/permissions; a child permission's setting
				// key is its full path with a slash.
				PacsConfigParser.readModuleConfig(null, new ByteArrayInputStream(("<PacsConfiguration><LookupSequence>"
						+ "<Sequence Key=\"listtext\" Value=\"User.Manufacturer\"/></LookupSequence><Manufacturer>"
						+ "<Config Key=\"listtext\"><Config Key=\"permissions\">"
						+ "<Config Key=\"Print\" Type=\"Boolean\">true</Config>"
						+ "<Config Key=\"ImageArea\" Type=\"Boolean\">false</Config>"
						+ "<Config Key=\"ImageArea/AllowToEditShortCuts\" Type=\"Boolean\">true</Config>"
						+ "</Config></Config></Manufacturer></PacsConfiguration>").getBytes(StandardCharsets.UTF_8)), cache);
			} catch (Exception e) {
				// A parse failure becomes an unchecked exception, so a broken inline config cannot
				// pass as a source without settings.
				throw new IllegalStateException(e);
			}
			return true;
		}
	}

	@BeforeAll
	static void join() throws Exception {
		// Contributes the extension points and their extensions under one contribution name before
		// any test asks for permissions. Impersonate is declared under Print with
		// InheritFromParent false, AllowedToCreateAndSaveSessions sits under ImageArea without a
		// setting of its own, and Export/InternetStudyShare is not declared at all.
		TestExtensionRegistry.contribute("viewer-permissions-test",
				"<extension-point id=\"" + IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT + "\" name=\"ConfigurationSource\"/>"
						+ "<extension point=\"" + IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT + "\"><source class=\"" + Source.class.getName() + "\"/></extension>"
						+ "<extension-point id=\"" + IPermission.EXT_PT + "\" name=\"Permission\"/>"
						+ "<extension point=\"" + IPermission.EXT_PT + "\"><permission ID=\"Print\"/><permission ID=\"ImageArea\"/>"
						+ "<permission ID=\"AllowToEditShortCuts\" ParentPath=\"ImageArea\"/>"
						+ "<permission ID=\"AllowedToCreateAndSaveSessions\" ParentPath=\"ImageArea\"/>"
						+ "<permission ID=\"Impersonate\" ParentPath=\"Print\" InheritFromParent=\"false\"/></extension>"
						+ "<extension-point id=\"" + IPermissionsProvider.EXT_PT + "\" name=\"PermissionsProvider\"/>"
						+ "<extension point=\"" + IPermissionsProvider.EXT_PT + "\"><provider class=\"" + PermissionsProvider.class.getName() + "\"/></extension>");
	}

	@Test
	void settingsGrantPermissionsAndChildrenInheritFromTheirParents() {
		IPermissions permissions = Permissions.getInstance();
		// Print and ImageArea are answered by their own settings, true and false.
		assertTrue(permissions.isAllowed("Print"));
		assertFalse(permissions.isAllowed("ImageArea"));
		// own setting wins over the parent's
		assertTrue(permissions.isAllowed("ImageArea/AllowToEditShortCuts"));
		// no setting: the parent's answer
		assertFalse(permissions.isAllowed("ImageArea/AllowedToCreateAndSaveSessions"));
		// no setting and no inheritance, or not declared at all: denied
		assertFalse(permissions.isAllowed("Print/Impersonate"));
		assertFalse(permissions.isAllowed("Export/InternetStudyShare"));
	}
}
