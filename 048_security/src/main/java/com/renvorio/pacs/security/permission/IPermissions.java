/*
 * Central contract for querying and changing permissions by path and by role; AuditingPermissions
 * supplies the two mutators with auditing, and Permissions hands out the shared instance.
 */
package com.renvorio.pacs.security.permission;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;

public interface IPermissions {

	public Set<String> getAllPermissions();

	public IPermission getPermission(String path);

	public String getLocalizedName(String name);

	public boolean isAllowed(String path, List<IAdaptable> roleFilters);

	/**
	 * Declared with a boxed Boolean, unlike isAllowedForRole, so callers must check for null
	 * before unboxing.
	 */
	public Boolean isAllowedForRoleNoCollection(String roleString, String permissionPath);

	public boolean isAllowedForRole(String roleString, String permissionPath);

	public boolean isAllowed(String path);

	/**
	 * AuditingPermissions logs this and removePermissionSetting before delegating to the
	 * implementation.
	 */
	public void modifyPermission(String roleName, String permissionName, boolean allow);

	public void removePermissionSetting(String roleName, String permissionName);

}
