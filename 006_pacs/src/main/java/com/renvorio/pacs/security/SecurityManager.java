package com.renvorio.pacs.security;

/**
 * The default Securitymanager is used to send requests e.g to the PacsServices
 * 
 */
public class SecurityManager implements ISecurityManager {
	private static final ISecurityManager instance = new SecurityManager();

	private SecurityManager() { //enforce the use as singleton
	}

	/**
	 * returns the SecruityService
	 * 
	 * @return an instance of the security manager
	 */
	public static ISecurityManager getInstance() {
		return instance;
	}

	@Override
	public String getSecurityToken() {
		// Resolved on every call and not cached, so it always goes to the factory's current
		// extension.
		return SecurityManagerFactory.getInstance().getSecurityManager().getSecurityToken();
	}
}
