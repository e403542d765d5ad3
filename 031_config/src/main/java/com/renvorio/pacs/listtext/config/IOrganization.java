package com.renvorio.pacs.listtext.config;

import java.util.List;

/******************************************************************************
 * The organization object interface.
 *
 */

public interface IOrganization
{
	/**
	 * Returns the parent organization in the hierarchy; the shown code does not establish whether
	 * a root organization returns null.
	 */
	IOrganization getParent();

	/**
	 * Gets the children of this organization.
	 * 
	 * @return the child organizations
	 */
	List<IOrganization> getChildren();

	/**
	 * Gets the ID of the organization.
	 * 
	 * @return the ID
	 */
	String getId();

	/**
	 * Gets the title of the organization.
	 * 
	 * @return the title as a String
	 */
	String getTitle();

	/**
	 * Returns the string representation of the organization.
	 * 
	 * @return the string representation
	 */
	@Override
	String toString();
}
