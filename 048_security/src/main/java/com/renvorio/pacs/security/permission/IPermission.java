/*
 * Read-only view of one declared permission: its name, its parent path, its combined path and two
 * flags, registered under the EXT_PT extension point.
 */
package com.renvorio.pacs.security.permission;

public interface IPermission {
	
	public static final String EXT_PT = "com.renvorio.pacs.security.Permission";
	
	public String getName();
	
	public String getParentPath();

	public boolean canHaveAdditionalInfo();
	
	public boolean isInheritFromParent();

	public String getPath();
}
