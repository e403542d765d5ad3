package com.renvorio.pacs.security.role;

import java.util.List;

/**
 * Two roles are equal when their full paths are equal, whatever the parent, children or
 * implementing class.
 */
public interface IRole {

	/**
	 * Returns the name of this role without any root prefix or parent role names.
	 * 
	 * @return the name of this role, does not have to be unique
	 */
	public String getName();

	/**
	 * Returns the parent role.
	 * 
	 * @return the parent role or <code>null</code>, if this is a root role
	 */
	public IRole getParent();

	/**
	 * Returns the roles children or an empty list, if there are no children.
	 * 
	 * @return a list of child roles, an empty list is returned for leaf roles
	 */
	public List<IRole> getChildren();

	/**
	 * Returns the full path of this role, including all root folders and any parent role names.
	 * The path is separated with slashes.
	 * 
	 * @return the full role path, parts are separated by slashes
	 */
	public String getFullPath();

	/**
	 * DummyRole returns itself here, so a clone is not always a separate object.
	 */
	public IRole clone();

	public boolean isParentOf(IRole newRole);
}
