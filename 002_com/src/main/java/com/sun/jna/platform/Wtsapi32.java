package com.sun.jna.platform;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/**
 * Interface to the Wtsapi32 library.
 */
public interface Wtsapi32 extends StdCallLibrary {

	/**
	 * A null-terminated string that contains the name of the client.
	 */
	public static final int WTSClientName = 10;

	/**
	 * The WTS_CLIENT_ADDRESS structure that contains the client address.
	 */
	public static final int WTSClientAddress = 14;

	/**
	 * Unicode options make string results UTF-16, so returned byte counts are twice the char
	 * count.
	 */
	Wtsapi32 INSTANCE = Native.loadLibrary(
			"Wtsapi32",
			Wtsapi32.class,
			W32APIOptions.UNICODE_OPTIONS);

	/**
	 * Retrieves session information for the specified session on the specified
	 * terminal server. It can be used to query session information on local and
	 * remote terminal servers.
	 * 
	 * @param hServer
	 *            A handle to a terminal server. Specify a handle opened by the
	 *            WTSOpenServer function or WTS_CURRENT_SERVER_HANDLE to
	 *            indicate the terminal server on which your application is
	 *            running.
	 * @param sessionId
	 *            A Remote Desktop Services session identifier. To indicate the
	 *            current session, specify WTS_CURRENT_SESSION.
	 * @param infoClass
	 *            A value from the WTS_INFO_CLASS enumeration type that
	 *            indicates the type of session information to retrieve.
	 * @param ppBuffer
	 *            A pointer that receives a pointer to the requested information
	 *            in a buffer allocated by the operating system. When you have
	 *            finished using the memory, free it with a call to the
	 *            WTSFreeMemory function.
	 * @param pBytesReturned
	 *            A pointer to a variable that receives the size, in bytes, of
	 *            the data returned in ppBuffer.
	 * 
	 * @return <code>true</code> if the query succeeded
	 */
	// BOOL WTSQuerySessionInformation(HANDLE hServer, DWORD SessionId,
	// WTS_INFO_CLASS WTSInfoClass, LPTSTR *ppBuffer, DWORD *pBytesReturned);
	boolean WTSQuerySessionInformation(WinNT.HANDLE hServer, int sessionId,
			int infoClass, Pointer ppBuffer,
			IntByReference pBytesReturned);
}
