package com.renvorio.pacs.login;

import java.io.Serializable;
import java.util.Date;

/**
 * Provide access to login user information.
 *
 */
public interface ILoginData extends Serializable {
	/**
	 * Index values for getUserNamePart; the order is family, given, middle.
	 */
	int FAMILY_NAME		= 0;
	int GIVEN_NAME		= 1;
	int MIDDLE_NAME		= 2;

	/**
	 * 
	 * @return UserID (due backward compatibility also called user name)
	 */
	String getUserID();
	
	/**
	 * 
	 * @return the full name of the user
	 */
	String getUserFullName();
	
	/**
	 * @return the name at this index
	 */
	String getUserNamePart(int x);
	
	/**
	 * @return Date of password expiration
	 */
	Date getPasswordExpiration();
	
	/**
	 * @return Gets the roles the user has
	 */
	String[] getRoles();
	
	/**
	 * Returns true if the role was found and could be chosen. 
	 * @param role
	 * @return true if role is available
	 */
	boolean chooseEffectiveRole(String role);
	
	/**
	 * Gets the currently chosen effective role
	 */
	String getRole();
	
	/**
	 * Gets the role to be impersonificated with. This is needed to cope with RBAC as only
	 * some role can impersonificate to other roles.
	 */
	String getImpersonificationRole();
	
	/**
	 * Gets the password the user entered
	 */
	String getPassword();

}
