/*
 * Extension contract that builds an IPermissions manager; Permissions.getInstance asks it for one
 * with the cache flag set to false.
 */
package com.renvorio.pacs.security.permission;

public interface IPermissionsProvider {

	public static final String EXT_PT = "com.renvorio.pacs.security.PermissionsProvider";
	
	public IPermissions createPermissionManager(boolean cache);

}
