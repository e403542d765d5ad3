package com.renvorio.pacs.login;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Abstract session class. Allows mocking or current user session.
 *
 */
public interface ISession {
	
	/**
	 * attaches necessary data to a http connection.
	 * @param con
	 */
	void attach(HttpURLConnection con);
	
	/**
	 * attaches necessary data to a http message.
	 * @param message
	 */
	void attach(ISessionMessage message);
	
	/**
	 * Logout.
	 */
	void end();
	
	/**
	 * perform implementation specific login action.
	 * Can be used be session factory to automatically login with default settings
	 * @return true if login was successful
	 */
	boolean login();
	
	/**
	 * If there is a per session secret, it can be retrieved here. 
	 * @return Session secret or null if none
	 * @deprecated use {@link #persistLocalSignature()}
	 */
	@Deprecated
	String getSessionSecret();
	
	/**
	 * creates a clone of this session that can be used with the given url.
	 * the impersonification feature is used to create clones of the current session.
	 * @param forUrl
	 * @return the cloned session or null if logged out user session are not allowed
	 */
	ISession clone(URL forUrl);
	
	/**
	 * persists the localy stored signature on one of the stationary authentication server.
	 * this requires online authentication service.
	 */
	void persistLocalSignature();
	
	/**
	 * @return the current authentication server base URL. 
	 * 			PLEASE NOTE: the ICAL servers might be another one then the authentication server
	 * 			use this method only to get the authentication server, e.g. for persisting the local signature.
	 * 			Use the method of {@link IURLProvider}
	 */
	String getAuthServerBaseURL();
}
