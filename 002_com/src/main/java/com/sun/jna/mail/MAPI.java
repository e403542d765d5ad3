package com.sun.jna.mail;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/**
 * Interface to the MAPI library.
 */
public interface MAPI extends StdCallLibrary {
	/**
	 * Flag bits for flFlags, combined with bitwise OR; e.g. MAPI_LOGON_UI | MAPI_NEW_SESSION is
	 * 0x3.
	 */
	public static final int MAPI_LOGON_UI = 0x00000001;
	public static final int MAPI_PASSWORD_UI = 0x00020000;
	public static final int MAPI_NEW_SESSION = 0x00000002;
	public static final int MAPI_FORCE_DOWNLOAD = 0x00001000;

	public static final int MAPI_EXTENDED = 0x00000020;

	/**
	 * Unicode options pass Java strings to the library as wide strings.
	 */
	MAPI INSTANCE = Native.loadLibrary("mapi32", MAPI.class,
			W32APIOptions.UNICODE_OPTIONS);

	/**
	 * The session handle is written into lplhSession; that pointer is what MAPISendMail takes as
	 * lhSession.
	 */
	long MAPILogon(long ulUIParam, String lpszProfileName, String lpszPassword,
			int flFlags, long ulReserved, PointerByReference lplhSession);

	/**
	 * Sends a message with one or more attached files.
	 * 
	 * @param ulUIParam
	 *            IN ULONG HWND identifier of the parent window, or zero if not
	 *            needed.<br>
	 * @param lpszDelimChar
	 *            IN LPCSTR The character used to delimit the entries of the
	 *            file lists<br>
	 * @param lpszFilePaths
	 *            IN LPCSTR Pointer to a list of paths of the files to be
	 *            sent<br>
	 * @param lpszFileNames
	 *            IN LPCSTR Pointer to a list of the original names of the
	 *            files to be sent<br>
	 * @param ulReserved
	 *            IN ULONG Reserved; must be zero<br>
	 * @return the MAPI result code
	 */
	long MAPISendDocuments(long ulUIParam, String lpszDelimChar,
			String lpszFilePaths, String lpszFileNames, long ulReserved);

	/**
	 * lpMessage points to a native message structure the caller builds; flFlags takes the MAPI_*
	 * bits above.
	 */
	long MAPISendMail(Pointer lhSession, long ulUIParam, Pointer lpMessage,
			int flFlags, long ulReserved);
}
