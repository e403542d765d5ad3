package com.renvorio.pacs.login;

import java.util.Map;

/**
 * Single abstract method, so a lambda or method reference can implement this provider.
 */
@FunctionalInterface
public interface ISessionCookieProvider {
	/**
	 * Returns the session cookies the visualization should pass on when establishing a connection.
	 * 
	 * @return	map of session cookies
	 */
	public Map<String, String> getCookies();
}
