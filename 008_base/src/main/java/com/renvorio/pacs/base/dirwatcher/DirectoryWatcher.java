/*
 * Holds the single directory watcher obtained from the factory when the class initializes; a
 * factory failure then surfaces as a class initialization error.
 */
package com.renvorio.pacs.base.dirwatcher;

import com.renvorio.pacs.base.dirwatcher.impl.DirectoryWatcherFactory;

public class DirectoryWatcher {

	private static final IDirectoryWatcher instance = DirectoryWatcherFactory
			.getInstance().getDirectoryWatcher();
			
	/**
	 * @return the instance
	 */
	public static IDirectoryWatcher getInstance() {
		return instance;
	}

}
