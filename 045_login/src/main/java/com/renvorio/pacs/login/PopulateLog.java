/*
 * Static helpers for log naming: a current-time timestamp string, a fixed log file name and crash
 * tag, and a server log path kept ending in a backslash.
 */
package com.renvorio.pacs.login;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PopulateLog
{
	private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd-HH-mm-ss";

	public static String generateTimestamp()
	{
		return new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date());
	}
	
	public static String LOG_FILE_NAME = "DeepUnity.log";	
	private static String serverPath = null;
	public static final String CRASH = "crash";	
	
	public static void setServerLogPath(String path)
	{
		serverPath = path ;
		// A null path is stored unchanged; "C:\logs" becomes "C:\logs\".
		if (serverPath != null && !serverPath.endsWith("\\"))
		{
			serverPath += "\\" ;
		}
	}
	
	public static String getServerLogPath()
	{
		return serverPath;
	}
}
