package com.renvorio.pacs.event;

/**
 * Used for receiving the undo data.
 */
public interface IUndoInformation {
	/**
	 * Sets the undo information - optional and nullable
	 * 
	 * @param data
	 *            the undo data
	 */
	public void set(Object data);

	/**
	 * @return information saved for use in undo
	 */
	public Object get();

	/**
	 * Do not store this UndoInformation more than once: Only one DisposeNotifyer can be stored.
	 * @param note the dispose notifyer
	 */
	void setDisposeNotifyer(IDisposeNotifyer note);
}
