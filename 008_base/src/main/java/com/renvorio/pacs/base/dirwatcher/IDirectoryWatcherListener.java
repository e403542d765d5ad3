package com.renvorio.pacs.base.dirwatcher;

import java.io.File;

import org.dcm4che3.data.Attributes;

/**
 * Callback for files found by an IDirectoryWatcher. Returning false from newFileFound ends this
 * listener's watch.
 */
public interface IDirectoryWatcherListener {

	/**
	 * @param filePath - file that was found
	 * @param attributes - attributes of the file (may be NULL!)
	 * @return true for additional notification and false to stop watching for this listener
	 */
	public boolean newFileFound(File filePath, Attributes attributes);
	
	public void performTagCoercion(Attributes attributes);
}
