/*
 * Checks how permissions are wired through the extension registry. The first test contributes two
 * permission declarations and reads their attributes back through PermissionFactory, keyed by
 * path. The second test registers ViewerProvider, then expects Permissions to hand out the manager
 * that provider made and to answer with its rule. It then adds a second provider and expects the
 * factory to choose none. ViewerProvider.created is static state shared between the provider and
 * the assertions. The finally block withdraws both registry contributions, so they do not outlast
 * the test.
 */
package com.renvorio.pacs.security.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.config.TestExtensionRegistry;
import com.renvorio.pacs.security.permission.impl.PermissionsProviderFactory;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Permissions as the program joins them: declared at the Permission extension point, and answered by
 * the one provider registered at the PermissionsProvider extension point.
 */
class PermissionsTest {

	/** A provider whose permission manager allows exactly the paths "Viewer/..." */
	public static class ViewerProvider implements IPermissionsProvider {
		/**
		 * Static because the registry makes the provider from its class name, so the test has no
		 * handle on that instance; it holds the last manager made, for comparison with what
		 * Permissions.getInstance returns.
		 */
		static IPermissions created;

		public IPermissions createPermissionManager(boolean cache) {
			// Only a one-argument isAllowed gets a real answer: "Viewer/Print" gives true, a path
			// not starting with "Viewer/" gives false, and every other call returns null.
			created = (IPermissions) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IPermissions.class },
					(proxy, method, args) -> "isAllowed".equals(method.getName()) && args.length == 1
							? ((String) args[0]).startsWith("Viewer/") : null);
			return created;
		}
	}

	/**
	 * Behaves exactly like ViewerProvider; it exists only so that the second registration names a
	 * different provider class.
	 */
	public static class OtherProvider extends ViewerProvider {
	}

	@Test
	void declaredPermissionsGetTheirPathAndDefaults() throws Exception {
		TestExtensionRegistry.contribute("permission-test",
				"<extension-point id=\"" + IPermission.EXT_PT + "\" name=\"Permission\"/>"
						+ "<extension point=\"" + IPermission.EXT_PT + "\">"
						+ "<permission ID=\"Configuration\"/>"
						+ "<permission ID=\"EditPermissions\" ParentPath=\"Configuration/Security\" InheritFromParent=\"false\" CanHaveAdditionalInfo=\"TRUE\"/>"
						+ "</extension>");
		Map<String, IPermission> byPath = new HashMap<>();
		// Keyed by path: a permission without ParentPath has its ID as path, so "Configuration"
		// finds the root entry.
		for (IPermission permission : PermissionFactory.getInstance().getPermissions()) {
			byPath.put(permission.getPath(), permission);
		}
		// This entry sets no attributes, so the three assertions below show the defaults: no
		// parent path, inheritance on and no additional info.
		IPermission root = byPath.get("Configuration");
		assertNull(root.getParentPath());
		assertTrue(root.isInheritFromParent());
		assertFalse(root.canHaveAdditionalInfo());

		IPermission edit = byPath.get(Permissions.EditPermissions);
		assertEquals("EditPermissions", edit.getName());
		assertFalse(edit.isInheritFromParent());
		// The declaration says "TRUE" in capitals, so this passes only if the attribute is read
		// without regard to case.
		assertTrue(edit.canHaveAdditionalInfo());
	}

	@Test
	void exactlyOneProviderAnswersThePermissionQuestions() throws Exception {
		TestExtensionRegistry.contribute("permissions-provider-test",
				"<extension-point id=\"" + IPermissionsProvider.EXT_PT + "\" name=\"PermissionsProvider\"/>"
						+ "<extension point=\"" + IPermissionsProvider.EXT_PT + "\"><provider class=\"" + ViewerProvider.class.getName() + "\"/></extension>");
		// Called before the lookup so that the manager comes from the provider registered just
		// above.
		Permissions.replaceProvider(null);
		IPermissions permissions = Permissions.getInstance();
		assertSame(ViewerProvider.created, permissions);
		assertTrue(permissions.isAllowed("Viewer/Print"));
		assertFalse(permissions.isAllowed(Permissions.EditPermissions));

		// a second provider makes the choice ambiguous: none is taken
		TestExtensionRegistry.contribute("permissions-provider-test-2",
				"<extension point=\"" + IPermissionsProvider.EXT_PT + "\"><provider class=\"" + OtherProvider.class.getName() + "\"/></extension>");
		try {
			// With ViewerProvider and OtherProvider both registered, the factory must return null
			// rather than pick one of them.
			assertNull(PermissionsProviderFactory.getInstance().getPermissionsProvider());
		} finally {
			TestExtensionRegistry.withdraw("permissions-provider-test-2");
			TestExtensionRegistry.withdraw("permissions-provider-test");
			Permissions.replaceProvider(null);
		}
	}
}
