package com.renvorio.pacs.listtext.integration.dirwatcher;

import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcher;
import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcherListener;
import com.renvorio.pacs.data.shared.store.ISendNode;
import com.renvorio.pacs.logging.ALogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scan a directory for dicom files and perform an action on the files.
 */
class SimpleDirectoryScanner extends AbstractDirectoryScanner
{
	private static final ALogger log = ALogger.getLogger(SimpleDirectoryScanner.class);
	/**
	 * Absolute paths of files already judged, DICOM or not. The set only grows, so a file is never
	 * processed twice while this scanner exists.
	 */
	private Set<String> existing = new HashSet<>();
	
	/**
	 * Construct a SimpleDirectoryScanner that scans 
	 * the given directory for new files.
	 * 
	 * @param dir directory to scan
	 * @param listener interface used for filtering and tag coercion of datasets
	 * @param action performed with new files found in directory
	 * @param node used to store new files
	 * @param doScan if true, files already present are marked as known and not processed
	 */
	SimpleDirectoryScanner(String dir, IDirectoryWatcherListener listener, IDirectoryWatcher.WatcherAction action, ISendNode node, boolean doScan)
	{
		super(dir,listener,action,node);
		if (doScan)
		{
			// The initial pass only records the files already present and returns an empty list,
			// so pre-existing files are skipped.
			scan(0,true);
		}
	}
	
	/**
	 * Return a list of new DICOM files in the directory. Directories, files
	 * modified within the scan interval and files seen before are skipped.
	 * Scanning is repeated until no further files appear.
	 * 
	 * @return list with new files in list directory, empty on the first scan
	 */
	private List<File> scan(long scanInterval, boolean firstScan)
	{
		List<File> files = new ArrayList<>();
		int numOfProcessedFiles= 0;
		
		do
		{
			// The loop ends when a full pass adds no file. Files still arriving keep extending the
			// batch, and each pass sleeps scanInterval.
			numOfProcessedFiles = files.size();
			long scanTime = new Date().getTime();
			for (File el : getFiles())
			{
				if (el.isDirectory())
					continue;
				
				if (!existing.contains(el.getAbsolutePath()))
				{
					// Files modified within the last scanInterval are skipped and tried again
					// later, so half-written files are not read. Example: with a 3500 ms interval,
					// a file written 1 s ago is skipped.
					if (scanTime - scanInterval < el.lastModified())
					{
						log.debug("Too early file:"+el.getName()+(scanTime - el.lastModified()));
						continue;
					}
					
					try (InputStream fis = Files.newInputStream(el.toPath());
							BufferedInputStream bis = new BufferedInputStream(fis))
					{
						bis.mark(0);
						if (isDicom(bis))
						{
							// Marked as known before it is handled, so a file that fails in
							// handleNewFiles is not retried.
							existing.add(el.getAbsolutePath());
							files.add(el);
						}
						else
						{
							existing.add(el.getAbsolutePath());							
							continue;
						}					
					}
					catch (Exception e)
					{
						log.warn("Could not open file",e);
					}
				}
				else
				{
					// Known files are left in place: files present at startup, non-DICOM files
					// and rejected or failed ones.
				}
			}
			
			if (firstScan)
			{
				return Collections.emptyList();
			}
			
			try
			{
				Thread.sleep(scanInterval);
			}
			catch (InterruptedException e)
			{
				log.debug("interrupted",e);
			}
		}
		while(files.size() > numOfProcessedFiles);
		
		return files;		
	}
	
	/**
	 * Synchronized so that the check thread and scanOnce cannot process the same scanner at the
	 * same time.
	 */
	synchronized void performCheck(long scanInterval)
	{
		List<File> newFiles = scan(scanInterval,false);
		handleNewFiles(newFiles);
	}

}
