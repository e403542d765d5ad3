package com.renvorio.pacs.login;

/**
 * Holds URLs
 * 
 *
 */
public interface IURLProvider {
	
	/**
	 * Extension point id read by URLProviderFactoryEclipseImpl; contributions there are ranked by
	 * their "priority" attribute.
	 */
	String EXT_PT = "com.renvorio.pacs.core.shared.UrlProvider";
	
	/**
	 * returns the ILoginData object with all login relevant information.
	 * Note: The returned object is a copy of the singleton's data and will therefore
	 * 		act as a kind of cache. Returned values can not be change and might become
	 * 		outdated.
	 * 
	 * @return ILoginData object.
	 */
	ILoginData getLoginInformation();

	/**
	 * @return URL of the service prefixed with the agility service part, e.g. https://server.example/Agility100
	 */
	String getServerUrl();

	/**
	 * @return URL of the login service used for professional login
	 */
	String getLoginServiceUrl();
	
	/**
	 * Get the host name which can be used to connect to Agility server.
	 * 
	 * @return the host name without scheme and port.
	 */
	String getHost();

}
