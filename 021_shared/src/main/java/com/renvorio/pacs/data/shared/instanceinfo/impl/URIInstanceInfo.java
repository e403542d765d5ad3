/*
 * Instance info that points at a URI, with an optional transfer syntax UID. The URI is required
 * and fixed at construction. The UID stays null when the one-argument constructor is used.
 */
package com.renvorio.pacs.data.shared.instanceinfo.impl;

import com.renvorio.pacs.data.shared.instanceinfo.AbstractInstanceInfo;

import java.net.URI;

/**
 * An {@link IInstanceInfo} that specifies a URI.
 */
public class URIInstanceInfo extends AbstractInstanceInfo {

	public static final String TYPE = "URI";
	
	private final URI uri;

	private String transferSyntaxUID;

	public URIInstanceInfo(URI uri) {
		// Rejecting null here lets getURI, toString and getURIString dereference uri without
		// further checks.
		if (uri == null) {
			throw new IllegalArgumentException("url == null");
		}

		this.uri = uri;
	}
	
	public URIInstanceInfo(URI uri, String transferSyntaxUID) {
		this(uri);

		this.transferSyntaxUID = transferSyntaxUID;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public URI getURI(){
		return uri;
	}
	
	/**
	 * @return the transferSyntaxUID (can be <code>null</code>)
	 */
	public String getTransferSyntaxUID() {
		return transferSyntaxUID;
	}

	@Override
	public String toString() {
		// Appends the URI to the parent's string, separated by one space.
		String result = super.toString();
		
		String uriString = uri.toString();
		
		return result + " " + uriString;
	}

	@Override
	public String getURIString() {
		return getURI().toString();
	}
	
}
