/*
 * Extension contract for back ends that create, delete and move roles by their enterprise path and
 * change user passwords, each reporting success as a boolean.
 */
package com.renvorio.pacs.security.role;

public interface IRoleModifier {

	public static final String EXT_PT = "com.renvorio.pacs.security.RoleModifier";
	
	public boolean createNewRole(String enterpriseRolePath);

	public boolean deleteRole(String enterpriseRolePath);

	public boolean moveRole(String enterpriseRolePath, String newParentRolePath);

	public boolean changeUserPassword(String oldPassword, String loginName, String newPassword) throws IllegalArgumentException;

	public boolean supportsMultipleRoots();
}
