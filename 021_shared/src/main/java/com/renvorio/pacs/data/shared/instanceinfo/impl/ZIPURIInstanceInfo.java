package com.renvorio.pacs.data.shared.instanceinfo.impl;

import com.renvorio.pacs.data.shared.instanceinfo.AbstractInstanceInfo;

import java.net.URI;

/**
 * An {@link IInstanceInfo} that specifies the URI of a ZIP file and a path within it.
 */
public class ZIPURIInstanceInfo extends AbstractInstanceInfo {

	public static final String TYPE = "ZIPURL";
	
	private URI uri;

	private String path;

	/**
	 * @param uri file url of ZIP file
	 * @param path internal path within the ZIP file
	 */
	public ZIPURIInstanceInfo(URI uri, String path) {
		// Neither argument is checked; a null uri makes toString throw NullPointerException.
		this.uri = uri;
		this.path = path;
	}
	
	/**
	 * @return the uri
	 */
	public URI getURI() {
		return uri;
	}
	
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		
		String uriString = uri.toString();
		
		// The entry path follows the ZIP URI, so the text names the entry as well as the archive.
		return result + " " + uriString + " " + path;
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
