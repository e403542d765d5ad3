package com.renvorio.pacs.base;

import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;

/**
 * This adds a check to the shared callback that aborts by throwing CancelationException.
 */
public interface IExceptionCancelationCallback extends
		DataInfoUtilities.ICancelationCallback {
	
	/**
	 * Checks if the job was canceled and throws exception
	 * @throws CancelationException
	 */
	public void checkCancel() throws CancelationException;
}
