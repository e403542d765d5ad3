/*
 * Runs every scanner it has registered from one low-priority daemon thread, which polls each of
 * them in turn every SCAN_INTERVAL milliseconds. The thread is started when a scanner is added and
 * none is running, and it is cancelled once a removal leaves the map empty. Scanners are built
 * with doScan true, so files that already exist at creation are marked as known and never handled.
 */
package com.renvorio.pacs.listtext.integration.dirwatcher;

import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcher;
import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcherListener;
import com.renvorio.pacs.data.shared.store.ISendNode;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

public class SimpleDirectoryWatcher extends AbstractDirectoryWatcher<SimpleDirectoryScanner>
{
	private static final ALogger log = ALogger.getLogger(SimpleDirectoryWatcher.class);	
	private CheckThread thread = null;

	
	@Override
	protected SimpleDirectoryScanner createDirectoryScanner(final String directory, final IDirectoryWatcher.WatcherAction action,  final IDirectoryWatcherListener listener, final ISendNode target)
	{
		return new SimpleDirectoryScanner(directory,listener,action,target,true);
	}
	
	@Override
	protected void notifyDirectoryScannerAdded(SimpleDirectoryScanner scanner)
	{
		// The base class calls this while it holds its watcher lock, which serialises the checks
		// and writes on thread with those in the removal callback.
		if (thread == null)
		{
			thread = new CheckThread();
			thread.start();
			log.info("Directory watcher thread was started");
		}		
	}

	@Override
	protected void notifyDirectoryScannerRemoved(SimpleDirectoryScanner scanner)
	{
		if (map.isEmpty())
		{
			if (thread != null)
			{
				// cancel only sets a flag, so the thread stops after its current sleep or its
				// current scanner check.
				thread.cancel();
			}
			thread = null;
			log.info("Directory watcher thread was stopped");
		}
	}
	
	
	/**
	 * Check thread that scans all directories for new files in a loop.
	 */
	private class CheckThread extends Thread
	{
		
		private volatile boolean isCanceling = false;

		public CheckThread()
		{
			setPriority(MIN_PRIORITY);
			setDaemon(true);
			setName("DirectoryChecker");
		}

		/**
		 * Cancel this thread.
		 */
		public void cancel()
		{
			this.isCanceling = true;
		}

		@Override
		public void run()
		{			
			while (!this.isCanceling)
			{
				try
				{
					Thread.sleep(SCAN_INTERVAL);
				}
				catch (InterruptedException e)
				{
					// An interrupt without cancellation falls through to a normal check pass.
					if (this.isCanceling)
					{
						return;
					}
				}
				// Each pass goes over a copy of the scanners taken when it starts, so a scanner
				// added or removed during the pass counts from the next pass on.
				List<SimpleDirectoryScanner> watchers = new ArrayList<>(map.values());
				for (SimpleDirectoryScanner el : watchers)
				{
					if (this.isCanceling)
					{
						return;
					}
					// This call can block for several intervals, because the scan sleeps after
					// each round and repeats while new files keep appearing.
					el.performCheck(SCAN_INTERVAL);
				}
			}
		}
	}



}
