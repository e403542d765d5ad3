package com.renvorio.pacs.data.shared.util;

import java.io.OutputStream;

/**
 * Provides register mechanism for an Output stream. 
 * InputStreams are registered for every container and are closed by
 * this class itself.
 * 
 */
public interface ISplittedOutputStreamListener {
	/**
	 * Get the output stream for the given container number
	 * 
	 * @param containerNumber container number for the output stream
	 * @return output stream
	 */
	public OutputStream getOutputStream(int containerNumber);
	
	/**
	 * Should finish the output stream which is related to the given container number
	 * and clean up all open things.
	 * 
	 * @param containerNumber container number for the finished output stream
	 * @param cancelProcess true if the process has been canceled and the stream can be discarded
	 *                       false otherwise
	 */
	public void finishOutputStream(int containerNumber, boolean cancelProcess);
}
