/*
 * Icon source for a local file; the name used in logs is the file name without its folder.
 */
package com.renvorio.pacs.listtext.swingx.icon.impl;

import java.io.File;

public class PIconFile extends AbstractPIconSource {

	private final File file;

	public PIconFile(File file, int... defaultIconHeights) {
		super(defaultIconHeights);
		this.file = file;
	}

	@Override
	public String getIconName() {
		return file.getName();
	}

	File getFile() {
		return file;
	}

}
