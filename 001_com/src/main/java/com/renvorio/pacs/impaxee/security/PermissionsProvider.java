package com.renvorio.pacs.impaxee.security;

import com.renvorio.pacs.security.permission.IPermissions;
import com.renvorio.pacs.security.permission.IPermissionsProvider;

/**
 * Permissions of the full viewer; the CD viewer has its own fixed set.
 */
public class PermissionsProvider implements IPermissionsProvider
{
	/**
	 * The flag is ignored; a new permission manager over the settings is returned on each call.
	 */
	public IPermissions createPermissionManager( boolean disableAllSecurity )
	{
		// A new instance on every call, so callers that want one shared manager must keep the
		// returned one.
		return new ImpaxEEPermissions();
	}
}
