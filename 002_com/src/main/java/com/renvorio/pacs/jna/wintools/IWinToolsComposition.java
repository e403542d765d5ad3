/*
 * Binds the DwmEnableComposition function of the Windows dwmapi library through JNA, using the
 * stdcall calling convention.
 */
package com.renvorio.pacs.jna.wintools;

import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;

/**
 * @category internal
 */
public interface IWinToolsComposition extends StdCallLibrary {

	IWinToolsComposition INSTANCE = Native.loadLibrary("dwmapi", IWinToolsComposition.class);

	int DwmEnableComposition(int value);	

}
