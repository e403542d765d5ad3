/*
 * Checked exception for worklist failures, built from a message, a cause, or neither.
 */
package com.renvorio.pacs.listtext.dicomworklists.mwl;

public class ModalityWorkListException extends Exception
{
	public ModalityWorkListException() {};
	public ModalityWorkListException(String msg)
	{
		super(msg);
	}
	public ModalityWorkListException(Throwable t)
	{
		super(t);
	}
}
