/*
 * Failure that carries the nonzero DIMSE status of an MPPS request, with named worklist status
 * codes.
 */
package com.renvorio.pacs.listtext.dicomworklists.mwl;

public class ModalityWorkListNodeException extends ModalityWorkListException
{

	public final static int	SPSMayNotBeUpdated				= 0xA501;

	public final static int	SPSWrongTransactionUID			= 0xA502;

	public final static int	SPSAlreadyInProgress			= 0xA503;

	public final static int	PPSRelatedSPSNotInProgress		= 0xA504;

	public final static int	PPSWrongTransactionUID			= 0xA505;

	public final static int	PPSNotInProgress				= 0xA506;

	private int	status;

	public ModalityWorkListNodeException(int status)
	{
		// The message holds the status in lowercase hex, so 0xA506 gives "Status: a506".
		super("Status: " + Integer.toHexString(status));
		this.status = status;
	}
	
	public int getStatus()
	{
		return status;
	}
	
}
