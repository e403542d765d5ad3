package com.renvorio.pacs.security.role;

import java.util.List;

/**
 * The Interface IRoleManager.
 */
public interface IRoleManager {

	/** The Constant WORKSTATION_ROOT. */
	public static final String WORKSTATION_ROOT = "Workstations";

	/**
	 * Undo the last operation.
	 * 
	 * @throws Exception
	 *             if the operation cannot be undone. Then, the RoleManager is in an invalid state and should be reloaded.
	 */
	public void performUndo() throws Exception;

	/**
	 * Creates a new role.
	 * 
	 * @param parent
	 *            the parent role. The new role is inserted beneath this line.
	 * @param roleName
	 *            the role name
	 * @param syncEnterpriseRole
	 *            if true, the enterprise role and the change is written immediately
	 * @return the new role
	 * @throws Exception
	 */
	public IRole createNewRole(IRole parent, String roleName, boolean syncEnterpriseRole) throws Exception;

	/**
	 * Removes a role.
	 * 
	 * @param role
	 *            the role to remove
	 * @param syncEnterpriseRole
	 *            if true, the enterprise role and the change is written immediately
	 * @throws Exception
	 */
	public void removeRole(IRole role, boolean syncEnterpriseRole) throws Exception;

	/**
	 * Renames a role. The dialog for renaming is NOT provided
	 * 
	 * @param role
	 *            the role to rename
	 * @param newName
	 *            the new name
	 * @param syncEnterpriseRole
	 *            if true, the enterprise role and the change is written immediately
	 * @return the new role after renaming
	 * @throws Exception
	 */
	public IRole renameRole(IRole role, String newName, boolean syncEnterpriseRole) throws Exception;

	/**
	 * moves one role to another.
	 * 
	 * @param role
	 *            the item, that is to be moved. E.g "Diagnostic/Chest"
	 * @param newRole
	 *            the parent of the moved item. E.g. "Diagnostic/Knee"
	 * @param syncEnterpriseRole
	 *            if true, the enterprise role and the change is written immediately
	 * @return the IRole of the moved role
	 * @throws Exception
	 */
	public IRole moveRole(IRole role, IRole newRole, boolean syncEnterpriseRole) throws Exception;

	/**
	 * Creates a new role based upon a previous role.
	 * 
	 * @param parent
	 *            the parent
	 * @param roleName
	 *            the role name
	 * @param basedUpon
	 *            the based upon
	 * @param syncEnterpriseRole
	 *            if true, the enterprise role and the change is written immediately
	 * @return the IRole
	 * @throws Exception
	 */
	public IRole createNewRoleBasedUpon(IRole parent, String roleName, IRole basedUpon, boolean syncEnterpriseRole) throws Exception;

	/**
	 * Gets the enterprise role.
	 * 
	 * @return the enterprise role
	 */
	public IRole getEnterpriseRole();

	/**
	 * Returns a list of enterprise roles, that apply to the current workstation.
	 * Only valid for workstations, where role specific enterprise roles are used.
	 * 
	 * @return the enterprise roles
	 */
	public List<IRole> getEnterpriseRoles();

	/**
	 * Gets the workstations role.
	 * 
	 * @return the workstations role
	 */
	public IRole getWorkstationsRole();

	/**
	 * Gets the current workstation path.
	 * 
	 * @return the current workstation path
	 */
	public String getCurrentWorkstationPath();

	/**
	 * Gets the role by path. the path is relative to the enterprise role; root is not included and elements are divided by a slash
	 * ("/")
	 * 
	 * @param path
	 *            the path
	 * @return the role by path
	 */
	public IRole getRoleByPath(String path);

	/**
	 * Gets the role by its path. Path elements are provided in an array.
	 * 
	 * @param path
	 *            the path, elements in an array; root is not included
	 * @return the role by path array
	 */
	public IRole getRoleByPath(String[] path);

	/**
	 * Changes the current users password.
	 * 
	 * @param oldPassword
	 *            the old password of the user
	 * @param newPassword
	 *            the new password
	 * @return true, if successful
	 */
	public boolean changeUserPassword(char[] oldPassword, char[] newPassword);

	/**
	 * Delete role profile.
	 * 
	 * This will remove an already imported role profile from disk. This will not remove the
	 * enterprise role (enterprise/enterprise_role.txt). Furthermore the .agfa_profile/my_role.txt
	 * will not be modified. If the current role profile was deleted, that it is still in RAM.
	 * If the current role is deleted, then make sure, that one of the workstation roles is loaded
	 * or that a new role profile is imported from the enterprise role.
	 * 
	 * @param role
	 *            the role
	 * @throws Exception
	 *             the exception
	 */
	public void deleteRoleProfile(IRole role) throws Exception;
	/**
	 * Asks user for a role to set as the workstation (=my_role) role.
	 * If there is more than one subrole of the complete workstation role (= Workstations/<hostname> or Workstations/<hostname>/*) , the user chooses which subrole to use.
	 * If there is only one subrole (and/or the complete workstation role itself has more than one subrole), that role is chosen without asking the user.
	 * @param newMyRole, String representation of the role (to be set as the workstation role)
	 * @param syncEnterpriseRole
	 *            if true, the enterprise role and the change is written immediately.
	 * @return IRole, the set role
	 */
	public IRole setMyRole(String newMyRole, boolean syncEnterpriseRole);

}
