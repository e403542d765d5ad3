/*
 * Extension contract that builds the role manager which RoleManagerFactory holds as its single
 * shared instance.
 */
package com.renvorio.pacs.security.role;

public interface IRoleManagerProvider {

	public static final String EXT_PT = "com.renvorio.pacs.security.RoleManagerProvider";
	
	public IRoleManager createRoleManager();

}
