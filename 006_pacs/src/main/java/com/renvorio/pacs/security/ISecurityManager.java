package com.renvorio.pacs.security;

/**
 * A interface to recive the SecurityToken from a SessionInfo.
 * 
 */
public interface ISecurityManager {
	/**
	 * Extension point id.
	 */
	public static final String SECURITY_SERVICE_PROVIDER_EXTENSION_ID = "com.renvorio.pacs.core.shared.SecurityServiceProvider"; //$NON-NLS-1$

	/**
	 * Returns a security token for a session.
	 * 
	 * @return a security token String
	 */
	public String getSecurityToken();
}
