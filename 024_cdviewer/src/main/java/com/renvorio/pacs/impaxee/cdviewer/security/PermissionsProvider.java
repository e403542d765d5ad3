/*
 * Ignores the disableAllSecurity flag and builds a new CDViewerPermissions on each call.
 */
package com.renvorio.pacs.impaxee.cdviewer.security;

import com.renvorio.pacs.security.permission.IPermissions;
import com.renvorio.pacs.security.permission.IPermissionsProvider;

public class PermissionsProvider implements IPermissionsProvider
{
	public IPermissions createPermissionManager( boolean disableAllSecurity )
	{
		return new CDViewerPermissions();
	}
}
