/*
 * URL-based icon source whose name is the full URL text. PBitmapIcon and PVectorIcon read the
 * location through getURL.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import com.renvorio.pacs.base.swing.icon.PIconSettings;

import java.net.URL;

public class PIconURL extends AbstractPIconSource {
	
	private final URL url;

	public PIconURL( URL url, PIconSettings settings ) {
		super( settings );
		this.url = url;
	}
	
	public String getIconName() {
		return url.toString();
	}
	
	URL getURL() {
		return url;
	}

}
