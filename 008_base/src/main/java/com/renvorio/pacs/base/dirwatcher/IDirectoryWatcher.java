/*
 * Contract for watching or scanning directories and notifying a listener, with a watcher action
 * and an associated send node; providers register through the extension point id below.
 */
package com.renvorio.pacs.base.dirwatcher;

import com.renvorio.pacs.data.shared.store.ISendNode;

import java.io.FileNotFoundException;

public interface IDirectoryWatcher {

	/**
	 * DirectoryWatcherFactoryEclipseImpl looks up providers under this id.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.base.DirectoryWatcher";

	public void addWatcher(String directoryPath,
			WatcherAction watcherAction, IDirectoryWatcherListener listener,
			ISendNode assostionNode) throws FileNotFoundException;

	/**
	 * Unlike addWatcher, this declares no FileNotFoundException.
	 */
	public void scanOnce(String directoryPath, WatcherAction watcherAction,
			IDirectoryWatcherListener listener, ISendNode assostionNode);

	public enum WatcherAction {
		Save, Open, SaveOpen
	}
	
	public boolean removeWatcher(IDirectoryWatcherListener listener);

}
