/*
 * Icon source for a URL, used for the classpath resources the loader finds; the URL text serves as
 * the name.
 */
package com.renvorio.pacs.listtext.swingx.icon.impl;

import java.net.URL;

public class PIconURL extends AbstractPIconSource {

	private final URL url;

	public PIconURL(URL url, int... defaultIconHeights) {
		super(defaultIconHeights);
		this.url = url;
	}

	@Override
	public String getIconName() {
		return url.toString();
	}

	URL getURL() {
		return url;
	}

}
