package com.renvorio.pacs.login;

/**
 * This util class is used to <ul>
 * <li>Get configuration settings for secure connections from environment
 * settings,</li>
 * <li>Handle missing secure server configuration settings so that both server
 * types are supported with default configuration</li>
 * <li>Get URL parts for client server connections including scheme and path.
 * </li>
 * </ul>
 * 
 *
 */
public class ClientServicesConnectionUtil {

	/**
	 * Computed once at class load, so changing serverConnection.legacyMode later does not move the
	 * TLS default; server.secure is still read on every call.
	 */
	private static final boolean IS_TLS_ENABLED_BY_DEFAULT = !isLegacyMode();
	
	/**
	 * 
	 * <p>
	 * Note: This method is not for public use. It is used exclusively in the old and the new 
	 * connection stack for backwards compatibility, to choose between different connection mechanisms.
	 * 
	 * @return true if the legacy connection should be used.
	 */
	public static boolean isLegacyMode() {

		// A missing property parses as "true", so legacy mode is on unless the property says
		// otherwise; any value other than "true" (case ignored) turns it off.
		return Boolean.parseBoolean(System.getProperty("serverConnection.legacyMode", "true"));
	}

	/**
	 * @return True if the locally connected service is accessed via TLS. If
	 *         system property is not set, the fallback is selected based on
	 *         {@link #IS_TLS_ENABLED_BY_DEFAULT} so that both services are
	 *         supported with default configuration.
	 */
	public static boolean isTLSEnabled() {

		// Without server.secure the answer is the opposite of legacy mode at class load; any value
		// other than "true" (case ignored) turns TLS off.
		return Boolean.parseBoolean(System.getProperty("server.secure", Boolean.toString(IS_TLS_ENABLED_BY_DEFAULT)));
	}

	/**
	 * @return The default URL scheme depending on TLS setting.
	 * 
	 * @see #getDefaultPort()
	 * @see #isTLSEnabled()
	 */
	public static String getDefaultURLScheme() {

		return isTLSEnabled() ? "https://" : "http://";
	}

	/**
	 * 
	 * @return A valid default port depending on whether secure or non-secure
	 *         (HTTP) is used.
	 * 
	 * @see #getDefaultURLScheme()
	 * @see #isTLSEnabled()
	 */
	public static int getDefaultPort() {

		// Scheme and port both come from isTLSEnabled, so they stay consistent as long as that
		// property is not changed between the two calls.
		return isTLSEnabled() ? 8443 : 8080;
	}

	/**
	 * Get the proper login path according to the server version.
	 * 
	 * @see ClientServicesConnectionUtil#isLegacyMode()
	 * 
	 * @return The server side login path which depends on the server version.
	 */
	public static String getLoginPath() {

		// Read on every call, unlike the TLS default, so the path follows the current property
		// value.
		if (isLegacyMode()) {
			return "Agility/denied.htm";
		} else {
			return "login";
		}
	}

}
