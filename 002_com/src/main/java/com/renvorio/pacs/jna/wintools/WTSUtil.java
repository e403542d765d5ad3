/*
 * Reads the remote client name of the current Windows session through WTSQuerySessionInformation,
 * giving a trimmed string, or null when the query fails.
 */
package com.renvorio.pacs.jna.wintools;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.platform.Wtsapi32;
import com.sun.jna.ptr.IntByReference;

public class WTSUtil {

	public static String getWTSClientName() {
		return getWTSProperty(Wtsapi32.WTSClientName);
	}

	private static String getWTSProperty(int infoClass) {
		Memory memory = new Memory(8);
		IntByReference sizePointer = new IntByReference();
		// -1 selects the current session
		boolean sucessfull = Wtsapi32.INSTANCE.WTSQuerySessionInformation(
				null, -1, infoClass, memory, sizePointer);

		if (!sucessfull) {
			return null;
		}

		Pointer reference = memory.getPointer(0);
		// Byte count halved gives UTF-16 chars, minus one drops the terminating null: 14 bytes
		// read 6 chars.
		return new String(reference.getCharArray(0, sizePointer.getValue() / 2 - 1)).trim();
	}
}
