/*
 * Binds SetProcessDpiAwareness from the Windows shcore library through JNA, using the stdcall
 * calling convention.
 */
package com.renvorio.pacs.jna.wintools;

import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;

/**
 * @category internal
 */
public interface IWinToolsDPI extends StdCallLibrary {

	IWinToolsDPI INSTANCE = Native.loadLibrary("shcore", IWinToolsDPI.class);

	int SetProcessDpiAwareness(int value);	

}
