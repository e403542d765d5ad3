package com.renvorio.pacs.event;

/**
 * Receives undo event disposal.
 */
public interface IDisposeNotifyer {
	/**
	 * Called once the undo event is disposed, with the data held for that undo.
	 */
	public void disposed(Object undoInformation);
}
