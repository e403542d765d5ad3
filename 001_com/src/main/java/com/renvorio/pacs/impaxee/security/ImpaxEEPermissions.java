package com.renvorio.pacs.impaxee.security;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.security.permission.AuditingPermissions;
import com.renvorio.pacs.security.permission.IPermission;
import com.renvorio.pacs.security.permission.PermissionFactory;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The declared permissions (extension point {@link IPermission#EXT_PT}), each granted or denied by the
 * setting <code>listtext.permissions.&lt;path&gt;</code> of the role's configuration. A permission
 * without a setting follows its parent when it inherits from it, and is denied otherwise.
 */
public class ImpaxEEPermissions extends AuditingPermissions
{
	private static final String CONFIG_PREFIX = "listtext.permissions."; //$NON-NLS-1$

	/**
	 * Keyed by permission path and filled once in the constructor. Hashtable rejects null keys, so
	 * a permission with a null path makes the constructor throw.
	 */
	private Hashtable<String, IPermission> permissions = new Hashtable<String, IPermission>();

	public ImpaxEEPermissions() {
		for (IPermission p : PermissionFactory.getInstance().getPermissions()) {
			permissions.put(p.getPath(), p);
		}
	}

	@Override
	public Set<String> getAllPermissions() {
		// A read-only view of the declared paths; it does not include undeclared paths that have
		// settings.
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

	/**
	 * The data items are ignored: the permission applies to all of them alike.
	 */
	@Override
	public boolean isAllowed(String path, List<IAdaptable> dataInfos) {
		return isAllowed(path);
	}

	@Override
	public boolean isAllowed(String path) {
		// Checks against the current configuration, not the configuration of a named role.
		return isAllowed(ConfigurationProviderFactory.getConfig(), path);
	}

	@Override
	public boolean isAllowedForRole(String role, String path) {
		return isAllowed(getConfigForRole(role), path);
	}

	/**
	 * @return the role's own setting, or null when it has none
	 */
	@Override
	public Boolean isAllowedForRoleNoCollection(String role, String path) {
		// Unlike isAllowedForRole, this does not fall back to the parent permission.
		return getSetting(getConfigForRole(role), path);
	}

	@Override
	public void modifyPermissionImpl(String role, String path, boolean allow) {
		// An explicit setting overrides inheritance from the parent, whether it allows or denies.
		getConfigForRole(role).setBoolean(CONFIG_PREFIX + path, allow);
	}

	@Override
	public void removePermissionSettingImpl(String role, String path) {
		// Once the setting is removed, the permission follows its parent again if it inherits, and
		// is denied otherwise.
		getConfigForRole(role).removeValue(CONFIG_PREFIX + path);
	}

	private boolean isAllowed(IConfigurationProvider config, String path) {
		Boolean allowed = getSetting(config, path);
		if (allowed != null) {
			// An explicit setting wins: a child set to false stays denied even when its parent is
			// allowed.
			return allowed;
		}
		IPermission permission = permissions.get(path);
		// Example: "a.b" has no setting and inherits from "a", which is set to true, so "a.b" is
		// allowed. The walk goes up until it finds a setting or a permission that does not
		// inherit. An undeclared path is denied.
		return permission != null && permission.isInheritFromParent() && permission.getParentPath() != null
				&& isAllowed(config, permission.getParentPath());
	}

	private static Boolean getSetting(IConfigurationProvider config, String path) {
		String key = CONFIG_PREFIX + path;
		// exists is checked first, so a missing key gives null instead of the default value of
		// getBoolean.
		return config.exists(key) ? Boolean.valueOf(config.getBoolean(key)) : null;
	}

	private static IConfigurationProvider getConfigForRole(String role) {
		return ConfigurationProviderFactory.getAdministrationFactory().getConfigForRole(role);
	}
}
