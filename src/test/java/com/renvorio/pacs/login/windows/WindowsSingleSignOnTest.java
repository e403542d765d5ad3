package com.renvorio.pacs.login.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.config.TestExtensionRegistry;
import com.renvorio.pacs.login.ILogin;
import com.renvorio.pacs.login.ILoginData;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProvider;
import com.renvorio.pacs.login.URLProviderFactory;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The direct login: no input, no server; the operating system's user name is handed to the URL
 * provider registered at the UrlProvider extension point, which the rest of the program asks.
 */
class WindowsSingleSignOnTest {

	/**
	 * Runs once for the class: both tests read the provider through URLProviderFactory, so the
	 * extension point and the URLProvider contribution must be registered before either test
	 * starts.
	 */
	@BeforeAll
	static void register() throws Exception {
		// The point is declared in the same contribution as its extension, which names URLProvider
		// with priority 100.
		TestExtensionRegistry.contribute("sso-test",
				"<extension-point id=\"" + IURLProvider.EXT_PT + "\" name=\"UrlProvider\"/>"
						+ "<extension point=\"" + IURLProvider.EXT_PT + "\"><provider class=\"" + URLProvider.class.getName()
						+ "\" priority=\"100\"/></extension>");
	}

	@Test
	void logsInWithTheOperatingSystemUser() throws Exception {
		ILogin login = new WindowsSingleSignOn();
		assertFalse(login.requireInput());
		// There is no input to check, so null is passed; Allowed is still expected.
		assertEquals(ILogin.LoginResult.Allowed, login.verifyLogin(null));
		// A null session map must be accepted; then only the operating system user is set.
		login.createLoginConfiguration(null);

		// the program casts the provider in the same way
		URLProvider provider = (URLProvider) URLProviderFactory.getProvider();
		ILoginData data = provider.getLoginInformation();
		String user = System.getProperty("user.name");
		assertEquals(user, data.getUserID());
		assertEquals(user, provider.getUserName());
		// no roles: the role is empty, not missing
		assertEquals("", data.getRole());
		assertEquals("", provider.getUserRole());
		assertNull(data.getRoles());
	}

	/** The start from a fresh .imper file hands its role to the login in the map LoginManager builds. */
	@Test
	void aSessionStartCarriesTheImpersonatedRole() throws Exception {
		Map<String, String> session = new HashMap<>();
		session.put("session", "session42");
		session.put("role", "Radiologist");
		session.put("userid", "bob");
		// The "userid" entry ("bob") does not replace the user: the user ID is still expected to
		// be the operating system's.
		new WindowsSingleSignOn().createLoginConfiguration(session);
		ILoginData data = URLProviderFactory.getProvider().getLoginInformation();
		assertEquals("Radiologist", data.getImpersonificationRole());
		assertEquals(System.getProperty("user.name"), data.getUserID());
	}
}
