package com.renvorio.pacs.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.config.TestConfigurationSource;
import com.renvorio.pacs.config.TestExtensionRegistry;
import com.renvorio.pacs.core.ApplicationType;
import com.renvorio.pacs.core.IApplicationInformation;
import com.renvorio.pacs.login.launcher.ILauncher;
import com.renvorio.pacs.login.serviceTools.IServiceTool;
import com.renvorio.pacs.security.role.IRole;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start of {@link LoginManager}: the application arguments become system properties and a fresh
 * <code>.imper</code> file in the working directory hands a session (or new credentials) to the login.
 * The login registered here refuses every login, so the start goes no further than the login, unless a
 * test lets it allow the login (as the operating-system login does): then the launchers are started.
 */
class LoginManagerTest {

	private static final File IMPER = new File(".imper");
	private static final Object NO_ARGUMENTS = new Object();

	/** What the login was asked to verify, in order; {@link #NO_ARGUMENTS} for a login without input. */
	static final LinkedBlockingQueue<Object> verified = new LinkedBlockingQueue<>();

	public static class RefusingLogin implements ILogin {
		/** Set by a test to allow the login and a restart (so that the start returns instead of System.exit). */
		static volatile boolean allow;

		public String getDescription() {
			return "test";
		}

		public LoginResult verifyLogin(Map arguments) {
			verified.add(arguments == null ? NO_ARGUMENTS : new HashMap<Object, Object>(arguments));
			return allow ? LoginResult.Allowed : LoginResult.Denied;
		}

		public void createLoginConfiguration(Map configuration) {
			((URLProvider) URLProviderFactory.getProvider()).setLoginData(new LoginData(System.getProperty("user.name"), null, null));
		}

		public boolean requireInput() {
			return false;
		}

		public boolean restartAllowed() {
			return allow;
		}

		public void showMessage(String mainText, String alternateText, boolean modal) {
		}

		public List<IRole> retrieveRoles(IURLProvider urlProvider) {
			return Collections.emptyList();
		}
	}

	public static class CDViewerInformation implements IApplicationInformation {
		public ApplicationType getType() {
			return ApplicationType.ImpaxEECDViewer;
		}

		public String getName() {
			return "test";
		}

		public String getVersion() {
			return "1";
		}
	}

	/** Ends its launch with an Error, as the list area does when the DICOM port is taken. */
	public static class FailingLauncher implements ILauncher {
		public String getId() {
			return "FAILING";
		}

		public String getDescription() {
			return "failing";
		}

		public LauncherType getType() {
			return LauncherType.Normal;
		}

		public Integer launch() {
			throw new Error("No free Dicom port");
		}
	}

	/** Returns at once asking for a restart, so that the ended start returns that code. */
	public static class RestartingLauncher implements ILauncher {
		public String getId() {
			return "RESTARTING";
		}

		public String getDescription() {
			return "restarting";
		}

		public LauncherType getType() {
			return LauncherType.Normal;
		}

		public Integer launch() {
			return IApplication.EXIT_RESTART;
		}
	}

	@BeforeAll
	static void register() throws Exception {
		TestExtensionRegistry.contribute("login-test",
				"<extension-point id=\"" + ILogin.EXT_PT + "\" name=\"Login\"/>"
						+ "<extension-point id=\"" + IApplicationInformation.EXTENSION_POINT + "\" name=\"ApplicationInformation\"/>"
						+ "<extension point=\"" + ILogin.EXT_PT + "\"><login class=\"" + RefusingLogin.class.getName() + "\"/></extension>"
						+ "<extension point=\"" + IApplicationInformation.EXTENSION_POINT + "\"><info class=\""
						+ CDViewerInformation.class.getName() + "\"/></extension>"
						+ "<extension-point id=\"" + IURLProvider.EXT_PT + "\" name=\"UrlProvider\"/>"
						+ "<extension point=\"" + IURLProvider.EXT_PT + "\"><provider class=\"" + URLProvider.class.getName()
						+ "\" priority=\"100\"/></extension>"
						+ "<extension-point id=\"" + IServiceTool.EXT_PT + "\" name=\"ServiceTool\"/>"
						+ "<extension-point id=\"" + ILauncher.EXT_PT + "\" name=\"Launcher\"/>"
						+ "<extension point=\"" + ILauncher.EXT_PT + "\"><launcher class=\"" + FailingLauncher.class.getName()
						+ "\"/><launcher class=\"" + RestartingLauncher.class.getName() + "\"/></extension>");
	}

	@AfterEach
	void cleanUp() {
		IMPER.delete();
		verified.clear();
		RefusingLogin.allow = false;
		for (String key : new String[] { "lmtest.host", "lmtest.flag", "lmtest.a", "login.user", "login.password" }) {
			System.clearProperty(key);
		}
	}

	private static IApplicationContext context(String... args) {
		Map<String, Object> arguments = new HashMap<>();
		arguments.put("application.args", args);
		return (IApplicationContext) Proxy.newProxyInstance(LoginManagerTest.class.getClassLoader(),
				new Class<?>[] { IApplicationContext.class },
				(proxy, method, methodArgs) -> "getArguments".equals(method.getName()) ? arguments : null);
	}

	/** Starts the login manager on a daemon thread: a refused login leaves it waiting for termination. */
	private static Object startAndGetVerified(IApplicationContext context) throws Exception {
		Thread thread = new Thread(() -> {
			try {
				new LoginManager().start(context);
			} catch (Throwable expected) {
				// the start goes on to the (absent) login dialog after the refused login
			}
		}, "LoginManagerTest");
		thread.setDaemon(true);
		thread.start();
		Object arguments = verified.poll(20, TimeUnit.SECONDS);
		assertTrue(arguments != null, "login not asked");
		return arguments;
	}

	private static void writeImper(String... lines) throws Exception {
		try (PrintWriter writer = new PrintWriter(IMPER)) {
			for (String line : lines) {
				writer.println(line);
			}
		}
	}

	@Test
	void argumentsBecomeSystemPropertiesWhenTheyHoldOneEqualSign() throws Exception {
		Object arguments = startAndGetVerified(context("lmtest.host=pacs.local", "lmtest.flag=true", "lmtest.a=b=c", "plain"));
		assertEquals(NO_ARGUMENTS, arguments);
		assertEquals("pacs.local", System.getProperty("lmtest.host"));
		assertEquals("true", System.getProperty("lmtest.flag"));
		assertNull(System.getProperty("lmtest.a"));
	}

	@Test
	void aFreshImperFileStartsFromItsSessionAndIsDeleted() throws Exception {
		writeImper("Radiologist", "DOC1", "session-42");
		Object arguments = startAndGetVerified(context());
		Map<String, String> expected = new HashMap<>();
		expected.put("role", "Radiologist");
		expected.put("userid", "DOC1");
		expected.put("session", "session-42");
		assertEquals(expected, arguments);
		assertFalse(IMPER.exists());
	}

	@Test
	void aBlankRoleInTheImperFileLogsInAgainWithTheStoredCredentials() throws Exception {
		LoginManager.setLoginWithDifferentCredentials("DOC2", "secret");
		Object arguments = startAndGetVerified(context());
		assertEquals(NO_ARGUMENTS, arguments);
		assertEquals("DOC2", System.getProperty("login.user"));
		assertEquals("secret", System.getProperty("login.password"));
		assertFalse(IMPER.exists());
	}

	@Test
	void theStoredCredentialsAreReadableByTheOwnerOnly() throws Exception {
		LoginManager.setLoginWithDifferentCredentials("DOC2", "secret");
		Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(IMPER.toPath());
		assertTrue(permissions.contains(PosixFilePermission.OWNER_READ));
		assertFalse(permissions.contains(PosixFilePermission.GROUP_READ) || permissions.contains(PosixFilePermission.OTHERS_READ));
	}

	@Test
	void anImperFileOlderThanThreeMinutesIsDeletedUnused() throws Exception {
		writeImper("Radiologist", "DOC1", "session-42");
		assertTrue(IMPER.setLastModified(System.currentTimeMillis() - 10 * 60 * 1000L));
		Object arguments = startAndGetVerified(context());
		assertEquals(NO_ARGUMENTS, arguments);
		assertFalse(IMPER.exists());
	}

	/** A launcher that ends with an Error still counts as ended, so the last launcher ends the application. */
	@Test
	void aLauncherEndingWithAnErrorStillEndsTheApplication() throws Exception {
		TestConfigurationSource.register();
		RefusingLogin.allow = true;
		CompletableFuture<Object> result = new CompletableFuture<>();
		Thread thread = new Thread(() -> {
			try {
				result.complete(new LoginManager().start(context()));
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		}, "LoginManagerTest");
		thread.setDaemon(true);
		thread.start();
		assertEquals(IApplication.EXIT_RESTART, result.get(20, TimeUnit.SECONDS));
	}
}
