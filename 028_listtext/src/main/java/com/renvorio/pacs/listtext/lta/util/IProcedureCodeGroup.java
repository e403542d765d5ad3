package com.renvorio.pacs.listtext.lta.util;

/**
 * A named group of procedure codes.
 */
public interface IProcedureCodeGroup
{
	/**
	 * This method returns the name of the procedure code group
	 */
	public String getName();

	/**
	 * This method returns the procedure codes in the group
	 */
	public Iterable<String> procedureCodes();
}
