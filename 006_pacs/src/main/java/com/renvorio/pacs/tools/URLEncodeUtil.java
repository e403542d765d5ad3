package com.renvorio.pacs.tools;

import com.renvorio.pacs.logging.ALogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncodeUtil
{

	/**
	 * The default character encoding which is used for URL encoding.
	 */
	public static final String DEFAULT_CHARACTER_ENCODING;
	private static final ALogger LOGGER = ALogger.getLogger(URLEncodeUtil.class);
	/**
	 * Used when the server.encoding system property is not set. It is read once, when the class
	 * loads.
	 */
	private static final String FALLBACK_CHARACTER_ENCODING = "ISO-8859-1";
	private static final String SYSTEM_PROPERTY_KEY = "server.encoding";

	static
	{
		// The URL encoding should be done using the same
		// character encoding in all platform parts.
		String encoding = System.getProperty(SYSTEM_PROPERTY_KEY);
		if (encoding == null)
			encoding = FALLBACK_CHARACTER_ENCODING;

		DEFAULT_CHARACTER_ENCODING = encoding;

		LOGGER.debug("Using the following character encoding for URL encoding: {}", encoding);
	}

	private URLEncodeUtil()
	{
	}

	/**
	 * The central location to manage a single call to
	 * {@link URLEncoder#encode(String, String)}. It uses {@link #DEFAULT_CHARACTER_ENCODING}.
	 * If this is not supported by the runtime environment, the original string will be returned.
	 * 
	 * @param str
	 *            String to be translated.
	 * @return the translated String.
	 */
	public static String encode(String str)
	{
		if (str == null)
			return null;
		try
		{
			// The encoding name is resolved at every call, so an unsupported value fails here and
			// not at class load.
			return URLEncoder.encode(str, DEFAULT_CHARACTER_ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			LOGGER.warn("Encoding failed: " + str, e);
		}
		// The unencoded input is returned on failure, so callers cannot tell that encoding did not
		// happen.
		return str;
	}
}
