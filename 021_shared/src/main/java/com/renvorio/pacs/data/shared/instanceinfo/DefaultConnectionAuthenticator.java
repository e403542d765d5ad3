/*
 * Opens URL connections without adding any credentials, through one shared instance created when
 * the class loads.
 */
package com.renvorio.pacs.data.shared.instanceinfo;

import com.renvorio.pacs.data.IConnectionAuthenticator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Default {@link IConnectionAuthenticator} implementation that does no authentication
 *
 */
public class DefaultConnectionAuthenticator implements IConnectionAuthenticator {

	private static DefaultConnectionAuthenticator instance = new DefaultConnectionAuthenticator();

	/**
	 * Throws MalformedURLException for a string that is not a valid URL; the connection is
	 * returned opened but not yet connected.
	 */
	@Override
	public URLConnection getAuthenticatedConnection(String url) throws MalformedURLException, IOException {
		// do no authentication
		return new URL(url).openConnection();
	}

	public static DefaultConnectionAuthenticator getInstance() {
		return instance;
	}

}
