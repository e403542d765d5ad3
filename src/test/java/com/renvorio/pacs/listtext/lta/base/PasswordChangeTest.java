/*
 * Checks that the password change puts the new password, form-encoded, in the request body and
 * leaves the URL without a query. A local HttpServer on a free loopback port records the raw query
 * and body of each request to the change path and answers 200 with no body. System properties
 * point the request at that server over plain HTTP. A test extension registry entry supplies the
 * URL provider and a session constructor. The private method is invoked by reflection on a dialog
 * built on the event thread.
 */
package com.renvorio.pacs.listtext.lta.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.config.TestExtensionRegistry;
import com.renvorio.pacs.login.ISession;
import com.renvorio.pacs.login.ISessionConstructor;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProvider;
import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The password change request to the archive, against a local server that records what it is sent.
 */
class PasswordChangeTest {

	/**
	 * Public and static because the extension XML names it by class name; each session it makes is
	 * a proxy that returns null from every method.
	 */
	public static class TestSessionConstructor implements ISessionConstructor {
		public ISession createSession() {
			return (ISession) Proxy.newProxyInstance(ISession.class.getClassLoader(), new Class<?>[] { ISession.class },
					(proxy, method, args) -> null);
		}
	}

	@Test
	void theNewPasswordIsSentInTheRequestBodyNotTheUrl() throws Exception {
		AtomicReference<String> query = new AtomicReference<>();
		AtomicReference<String> body = new AtomicReference<>();
		// Port 0 lets the system pick a free port, which is read back for the server.port
		// property.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Agility/passwordchange", exchange -> {
			query.set(exchange.getRequestURI().getRawQuery());
			body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII));
			// A length of -1 sends the 200 response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			// The request must go to the local server, which speaks plain HTTP only.
			System.setProperty("server.secure", "false");
			System.setProperty("server.host", "127.0.0.1");
			System.setProperty("server.port", Integer.toString(server.getAddress().getPort()));
			TestExtensionRegistry.contribute("password-change-test",
					"<extension-point id=\"" + IURLProvider.EXT_PT + "\" name=\"UrlProvider\"/>"
							+ "<extension point=\"" + IURLProvider.EXT_PT + "\"><provider class=\"" + URLProvider.class.getName()
							+ "\" priority=\"100\"/></extension>"
							+ "<extension-point id=\"" + ISessionConstructor.EXT_PT + "\" name=\"LoginSessionProvider\"/>"
							+ "<extension point=\"" + ISessionConstructor.EXT_PT + "\"><session class=\""
							+ TestSessionConstructor.class.getName() + "\"/></extension>");
			AtomicReference<PasswordChange> dialog = new AtomicReference<>();
			// The dialog is a Swing component, so it is built on the event thread and passed out
			// through an AtomicReference.
			SwingUtilities.invokeAndWait(() -> dialog.set(new PasswordChange(new Frame(), "test")));
			Method change = PasswordChange.class.getDeclaredMethod("changePasswordOnArchiveViaHTTPRequest", String.class);
			change.setAccessible(true);

			assertEquals(Boolean.TRUE, change.invoke(dialog.get(), "new pass"));
			assertNull(query.get());
			// The field is newP, and form encoding turns the space into a plus sign.
			assertEquals("newP=new+pass", body.get());
		} finally {
			// Stopped in finally, so a failed assertion does not leave the port bound.
			server.stop(0);
		}
	}
}
