package com.renvorio.pacs.data;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLConnection;

/**
 * Opens URL connections with whatever authentication the data source needs.
 */
public interface IConnectionAuthenticator {

	/**
	 * MalformedURLException is a subclass of IOException, so catching IOException covers both.
	 */
	public URLConnection getAuthenticatedConnection(String url) throws MalformedURLException, IOException;
}
