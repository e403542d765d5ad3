/*
 * Checked exception for a missing storage archive node; its localized message comes from Messages.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.listtext.integration.Messages;

public class MissingStorageTarget extends Exception
{

	public MissingStorageTarget()
	{
		super("Missing storage archive node");
	}

	@Override
	public String getLocalizedMessage()
	{
		return Messages.getString("MissingStorageTarget.MissingStorageArchiveNode");
	}

}
