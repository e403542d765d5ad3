package com.renvorio.pacs.listtext.integration.dirwatcher;

import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcher;
import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcherListener;
import com.renvorio.pacs.data.shared.store.ISendNode;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base implementation of {@link IDirectoryWatcher} that keeps one
 * directory scanner per listener.
 */
public abstract class AbstractDirectoryWatcher<T> implements IDirectoryWatcher
{
	/**
	 * Milliseconds. It is used both as the polling sleep and as the minimum age a file must reach
	 * before it is picked up.
	 */
	public static final long SCAN_INTERVAL = 3500;
	
	private static final ALogger log = ALogger.getLogger(AbstractDirectoryWatcher.class);	
	protected final Map<IDirectoryWatcherListener,T> map = new LinkedHashMap<IDirectoryWatcherListener, T>();
	private final Set<IDirectoryWatcherListener> pending = new HashSet<IDirectoryWatcherListener>();
	
	/**
	 * Add a {@link IDirectoryWatcherListener} for this {@link AbstractDirectoryWatcher}.
	 * The directory scanner is created in a separate thread.
	 * 				 
	 * @param directory the directory to watch
	 * @param action the action to apply to a new file
	 * @param listener the listener used for filtering and tag coercion
	 * @param target send node used to store the files
	 * 
	 */
	public synchronized void addWatcher(final String directory, final WatcherAction action,  final IDirectoryWatcherListener listener, final ISendNode target)
	{
		// Creating the scanner runs an initial scan of the directory, so it is moved off the
		// calling thread. The map is filled asynchronously and is not yet populated when this
		// method returns.
		pending.add(listener);
		Thread t = new Thread(() ->
		{
			try
			{
				T watcher = createDirectoryScanner(directory, action, listener, target);
				// The map is only touched under the same lock as removeWatcher; a listener removed
				// while its scanner was being created is not added, and its scanner is released.
				synchronized (AbstractDirectoryWatcher.this)
				{
					if (!pending.remove(listener))
					{
						notifyDirectoryScannerRemoved(watcher);
						return;
					}
					log.info("Added Directory watcher for directory:" + directory);
					map.put(listener, watcher);
					notifyDirectoryScannerAdded(watcher);
				}
			}
			catch (IOException e)
			{
				synchronized (AbstractDirectoryWatcher.this)
				{
					pending.remove(listener);
				}
				log.error("Directory watcher cannot be started for directory: "+directory,e);
			}
		}, "InitDirWatcher");
		t.start();
	}
	
	public void scanOnce(final String directory, final WatcherAction action,  final IDirectoryWatcherListener listener, final ISendNode target)
	{
		// Constructed with doScan false, so files already in the directory are processed rather
		// than marked as known.
		SimpleDirectoryScanner watcher = new SimpleDirectoryScanner(directory,listener,action,target,false);
		watcher.performCheck(SCAN_INTERVAL);
	}

	/**
	 * Remove the given {@link IDirectoryWatcherListener} from this {@link AbstractDirectoryWatcher}.

	 * @param listener the listener to get removed
	 */
	public synchronized boolean removeWatcher(final IDirectoryWatcherListener listener)
	{
		// Removing the last entry stops the check thread through notifyDirectoryScannerRemoved.
		T removed = map.remove(listener);
		if (removed == null)
		{
			return pending.remove(listener);
		}
		log.info("Remove Directory watcher for directory:"+removed.toString());
		notifyDirectoryScannerRemoved(removed);
		return true;
	}


	protected abstract T createDirectoryScanner(final String directory, final WatcherAction action,  final IDirectoryWatcherListener listener, final ISendNode target)  throws IOException;
	
	protected abstract void notifyDirectoryScannerAdded(T scanner);
	protected abstract void notifyDirectoryScannerRemoved(T scanner);	
	
}
