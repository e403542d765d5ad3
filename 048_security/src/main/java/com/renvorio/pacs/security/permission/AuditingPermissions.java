/*
 * Template base for permission managers that writes an audit record of every permission change and
 * then hands the change to a subclass. Each public mutator first calls
 * Audit.getInstance().logPermissionModification with the role, the permission and the new value,
 * then calls its matching protected Impl method. Subclasses provide only the Impl methods and the
 * rest of IPermissions.
 */
package com.renvorio.pacs.security.permission;

import com.renvorio.pacs.auditing.Audit;

public abstract class AuditingPermissions implements IPermissions {
	
	/**
	 * Logged as the new value when a setting is removed, so the audit trail records the permission
	 * falling back to inheritance rather than to true or false.
	 */
	private static final String PERMISSION_INHERIT = "inherit";

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.security.permission.IPermissions#modifyPermission(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public void modifyPermission(String roleName, String permissionName, boolean allow) {
		// Auditing runs before the change, so an entry is written even when the implementation
		// then throws.
		Audit.getInstance().logPermissionModification(roleName, permissionName, Boolean.toString(allow));
		modifyPermissionImpl(roleName, permissionName, allow);
	}
	
	/**
	 * Applies an explicit allow or deny; reached only through modifyPermission, so calling it
	 * directly skips the audit entry.
	 */
	protected abstract void modifyPermissionImpl(String roleName, String permissionName, boolean allow);

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.security.permission.IPermissions#removePermissionSetting(java.lang.String, java.lang.String)
	 */
	@Override
	public void removePermissionSetting(String roleName, String permissionName) {
		Audit.getInstance().logPermissionModification(roleName, permissionName, PERMISSION_INHERIT);
		removePermissionSettingImpl(roleName, permissionName);
	}
	
	protected abstract void removePermissionSettingImpl(String roleName, String permissionName);

}
