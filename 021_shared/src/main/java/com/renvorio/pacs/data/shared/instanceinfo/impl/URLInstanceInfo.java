/*
 * Instance info that points at a URL, kept as a string with a softly cached java.net.URL beside
 * it. The string is the lasting value. The URL object may be cleared by the garbage collector
 * under memory pressure, and getURL then reparses it from the string. The default and
 * authenticator-only constructors leave url null, so the value must come through the protected
 * setURL(String) before getURL is used. Each instance also carries the connection authenticator it
 * was given.
 */
package com.renvorio.pacs.data.shared.instanceinfo.impl;

import com.renvorio.pacs.data.IConnectionAuthenticator;
import com.renvorio.pacs.data.shared.instanceinfo.AbstractInstanceInfo;
import com.renvorio.pacs.data.shared.instanceinfo.DefaultConnectionAuthenticator;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * An {@link IInstanceInfo} that specifies an URL
 */
public class URLInstanceInfo extends AbstractInstanceInfo {

	public static final String TYPE = "URL";
	
	protected String url;
	
	/**
	 * Starts as an empty reference, so get() returns null until setURL or getURL stores a parsed
	 * URL.
	 */
	protected SoftReference<URL> urlReference = new SoftReference<URL>(null);

	protected String transferSyntaxUID;

	private final IConnectionAuthenticator connectionAuthenticator;

	public URLInstanceInfo() {
		super();
		// Without an explicit authenticator, the shared default from
		// DefaultConnectionAuthenticator is used.
		this.connectionAuthenticator = DefaultConnectionAuthenticator.getInstance();
	}

	public URLInstanceInfo(IConnectionAuthenticator connectionAuthenticator) {
		super();
		this.connectionAuthenticator = connectionAuthenticator;
	}

	public URLInstanceInfo(String url, IConnectionAuthenticator connectionAuthenticator) {
		this.connectionAuthenticator = connectionAuthenticator;
		setURL(url);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	private void setURL(URL url) {
		if(url == null) {
			throw new IllegalArgumentException("url == null");
		}

		// The string and the cached object are set together, so both always describe the same URL
		// after a successful call.
		this.url = url.toString();	
		this.urlReference = new SoftReference<URL>(url);
	}

	protected void setURL(String url) {
		try {
			// Parsing here turns a malformed string into IllegalArgumentException, so url never
			// keeps a string that new URL rejects. That is why getURL treats a parse failure as an
			// illegal state.
			setURL(new URL(url));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("malformed url", e);
		}
	}
	
	public URL getURL(){
		URL result = urlReference.get();
		// Null when the soft reference was cleared or nothing was cached yet. The URL is rebuilt
		// from the string and cached again.
		if(result == null) {
			try {
				result = new URL(url);
				urlReference = new SoftReference<URL>(result);
			} catch (MalformedURLException mfe) {
				throw new IllegalStateException("url must not be invalid");
			}
		}
		return result;
	}
	
	/**
	 * @return the transferSyntaxUID (can be <code>null</code>)
	 */
	public String getTransferSyntaxUID() {
		return transferSyntaxUID;
	}

	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE", justification = "url can be null if default constructor is used")
	public String toString() {
		String result = super.toString();
		
		return result + " " + (url != null ? url : ""); //see default constructor
	}

	@Override
	public String getURIString() {
		return url;
	}
	
	public IConnectionAuthenticator getConnectionAuthenticator() {
		return connectionAuthenticator;
	}

}
