/*
 * Supplies a fixed permission model. The constructor indexes every permission from the factory by
 * its path, for listing and lookup, but grants only three hard-coded paths. Every allowed check
 * ignores role and data and tests the path against that set alone. Changing or removing settings
 * throws.
 */
package com.renvorio.pacs.impaxee.cdviewer.security;

import com.renvorio.pacs.security.permission.AuditingPermissions;
import com.renvorio.pacs.security.permission.IPermission;
import com.renvorio.pacs.security.permission.PermissionFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;

public class CDViewerPermissions extends AuditingPermissions
{

	/**
	 * Keyed by permission path; if the factory returns two permissions with the same path, the
	 * later one replaces the earlier.
	 */
	private Hashtable<String, IPermission> permissions = new Hashtable<String, IPermission>();
	/**
	 * Separate from the map above, so a granted path need not appear in getAllPermissions, and a
	 * listed permission is not granted unless it is here.
	 */
	private Set<String> allowed = new HashSet<String>();
	
	private final static String PRINT_PERM = "Print";
	private final static String SHOW_UNREAD = "ViewUnreported";
	private final static String SHOW_OVERLAY_MENU = "ImageAreaPermissions/AllowedToSeeOverlaySubMenu";

	public CDViewerPermissions() {
		for (IPermission p : PermissionFactory.getInstance().getPermissions()) {
			permissions.put(p.getPath(), p);
		}
		allowed.add(PRINT_PERM);
		allowed.add(SHOW_OVERLAY_MENU);
		allowed.add(SHOW_UNREAD);
	}

	@Override
	public Set<String> getAllPermissions() {
		// A read-only view that tracks the map's keys rather than a snapshot.
		return Collections.unmodifiableSet(permissions.keySet());
	}

	@Override
	public String getLocalizedName(String name) {
		return name;
	}

	@Override
	public IPermission getPermission(String name) {
		return permissions.get(name);
	}

	@Override
	public  boolean isAllowed(String path,
			List<IAdaptable> dataInfos) {
		// The data items are ignored; the result depends on the path only.
		return isAllowed(path);
	}

	@Override
	public boolean isAllowed( String path) {
		return allowed.contains(path);
	}

	@Override
	public boolean isAllowedForRole( String path,
			String role) {
		// The role is ignored, so every role gets the same answer.
		return isAllowed(path);
	}

	@Override
	public Boolean isAllowedForRoleNoCollection(String path, String role) {
		return isAllowed(path);
	}

	@Override
	public void modifyPermissionImpl(String role, String key, boolean newValue) {
		// Settings are fixed at construction, so any change request fails.
		throw new UnsupportedOperationException();
	}

	@Override
	public void removePermissionSettingImpl(String role, String key) {
		throw new UnsupportedOperationException();
	}

}
