/*
 * Plain value holder for a permission read from configuration, whose path joins the parent path
 * and the name with a slash.
 */
package com.renvorio.pacs.security.permission.impl;

import com.renvorio.pacs.security.permission.IPermission;

public class Permission implements IPermission {

	private String id;
	private String parent_path;
	private boolean canHaveAdditionalInfo = false;
	/**
	 * Defaults used when the configuration omits the attribute: permissions inherit from their
	 * parent unless told otherwise.
	 */
	private boolean inheritFromParent = true;

	public Permission(String ID, String parentID) {
		id = ID;
		parent_path = parentID;
	}

	public boolean isInheritFromParent() {
		return inheritFromParent;
	}

	public void setInheritFromParent(boolean inheritFromParent) {
		this.inheritFromParent = inheritFromParent;
	}

	/**
	 * Example: parent "Configuration/Security" and id "EditPermissions" give
	 * "Configuration/Security/EditPermissions"; a null parent gives just the id.
	 */
	public String getPath() {
		if (parent_path != null) {
			return parent_path + "/" + id;
		} else {
			return id;
		}
	}

	public String getName() {
		return id;
	}

	public String getParentPath() {
		return parent_path;
	}

	public void setCanHaveAdditionalInfo(boolean newValue) {
		canHaveAdditionalInfo = newValue;
	}

	public boolean canHaveAdditionalInfo() {
		return canHaveAdditionalInfo;
	}

}
