package com.renvorio.pacs.base.swing.util;

import com.renvorio.pacs.base.swing.Messages;

import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Helper class to create file filters from a file extension.
 */
public class FileFilterUtil {

	private FileFilterUtil() {
		// disable default c'tor
	}

	/**
	 * Creates a new {@link FileFilter} which accepts all files with the passed extension.
	 */
	public static FileFilter createFileFilter( String fileExtension ) {
		String ext = fileExtension.toUpperCase( Locale.ENGLISH );
		// The extension is upper-cased and a leading dot is dropped, so ".dcm" becomes "DCM"; an
		// empty string throws StringIndexOutOfBoundsException.
		if( ext.charAt(  0 ) == '.' ) {
			ext = ext.substring( 1 );
		}
		return  new FileNameExtensionFilter( MessageFormat.format( Messages.getString( "FileFilterUtil.Description" ),  ext ), ext );
	}
}
