/*
 * File-based icon source whose name is the file name without its directory. PBitmapIcon and
 * PVectorIcon read the file through getFile.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import com.renvorio.pacs.base.swing.icon.PIconSettings;

import java.io.File;

public class PIconFile extends AbstractPIconSource {

	private final File file;

	public PIconFile( File file, PIconSettings settings ) {
		super( settings );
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
