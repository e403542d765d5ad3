package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.IMemoryAlertListener;
import com.renvorio.pacs.cache.MemoryAlertHandler;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.CacheItem;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.IPersistenceQueue;
import com.renvorio.pacs.memcache.ItemState;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class performs a loop of actions to maintain the memory cache. It is
 * controlled and maintained by the memory cache itself.
 * Mainly the following tasks are performed
 * <ul>
 * <li>collected item references are disposed</li>
 * <li>items queued for write are moved to disk</li>
 * <li>groups that are empty are cleaned up</li>
 * <li>requested persistent memory alerts are issued</li>
 * <li>the disk cache size is kept within its limits</li>
 * </ul>
 * The memory alerts are issued by MemoryAlertHandler.
 * To free up memory, first claimable items are freed. If this doesn't free
 * enough memory, data from the persistence queue will be written to disk.
 */
public class PoolGuard extends Thread implements IMemoryAlertListener
{
	private static final ALogger LOGGER = ALogger.getLogger(PoolGuard.class);

	private static long persistentAlertSize;
	
	private final DataCache dataCache;

	private AtomicInteger persistentOperation = new AtomicInteger();

	public PoolGuard(DataCache dataCache)
	{
		super("PoolGuard");
		this.dataCache = dataCache;
		setDaemon(true);
		try
		{
			MemoryManagementLink.init(dataCache, this);
		}
		catch(Throwable t)
		{
			LOGGER.error("mem link init failed", t);
		}
	}
	
	private volatile boolean shutdown = false;

	private Semaphore shutdownSemaphore = new Semaphore(0);
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run()
	{
		// Finalization is run once before the loop so references already collected reach the
		// reference queue.
		System.runFinalization();
		
		int count = 0;
		ReferenceQueue<Object> collectedItems = CacheItem.collectedItems;
		while(true)
		{
			if(shutdown)
			{
				this.shutdownSemaphore.release();
				return;
			}
			count++;
		
			try
			{
				{
					Reference<? extends Object> ref = null;
					GlobalLRU globalLRU = dataCache.getGlobalLRU();
					do
					{
						// The loop drains the queue; the last pass hands a null ref to
						// referenceDisposed, which must accept it.
						ref = collectedItems.poll();
						CacheItem.referenceDisposed(ref, globalLRU);
					} while(ref != null);
					
	                if(count % 100 == 0)
	                {
	                    dataCache.purgeEmptyGroups();
	                }

					// keep issuing the requested persistent alert until only a small amount is left
					if(persistentAlertSize > 0)
					{
						persistentAlertSize = MemoryAlertHandler.firePersistentMemoryAlert
								(persistentAlertSize, false);
						// Once less than 1,000,000 bytes is still requested, the alert stops
						// repeating.
						if(persistentAlertSize < 1000000)
							persistentAlertSize = 0;
					}
	
					if(dataCache.getParameters().keepFootprintSmall())
					{
						IPersistenceQueue pQueue = dataCache.getPersistenceQueue();
						synchronized(pQueue)
						{
							// With a small footprint the thread blocks until the queue is fed and
							// notify is called, for example by forceDataToDisk.
							if(pQueue.isEmpty())
								pQueue.wait();
							else
							{
								setPriority(MIN_PRIORITY);
								writePersistentQueueContent(false);
								setPriority(Thread.NORM_PRIORITY);
							}
						}
					}
					else
					{
						// st is always 0 when the sleep runs, so each pass sleeps 500 ms; the
						// measured time is not used.
						long st =  0;
						try
						{
							Thread.sleep(Math.max(0, 500 - st));
						}
						catch (InterruptedException e)
						{
							//don't care
						}
						st = System.currentTimeMillis();
						if(dataCache.getParameters().isWriteToDiskThresholdExceeded())
						{
							
							if(dataCache.getParameters().isFastCleanThresholdExceeded())
							{
								writePersistentQueueContent(true);
							}
							else
							{
								writePersistentQueueContent(false);
							}
						}
						st = System.currentTimeMillis() - st;
						
					}
	             	if(count % 100 == 0)
					{
	             		dataCache.getOnDisk().ensureDiskSizeWithFree();
					}
				}
			}
			catch (ThreadDeath killMe)
			{
				this.shutdownSemaphore.release();
				return;
			}
			catch(Throwable t)//we don't want the guard thread to die
			{
				LOGGER.error("unknown error in pool guard!", t);
			}
		}
	}

	/**
	 * Writes items from the persistent queue, until it is empty
	 */
	public void writePersistentQueueContent(boolean urgent)
	{
		IPersistenceQueue queue = dataCache.getPersistenceQueue();
		if (queue.isEmpty())
			return;
		if (urgent)
			setPriority(MAX_PRIORITY);
		// The counter lets waitUntilPersistentFinished poll until no write is in progress; the
		// finally block keeps it balanced if a write throws.
		persistentOperation.incrementAndGet();
		try
		{
			while (!queue.isEmpty())
			{
				CacheItem item;
				synchronized(queue)
				{
					// isEmpty is checked again under the lock because another thread may have
					// drained the queue since the outer check.
					if (queue.isEmpty())
						item = null;
					else
					{
						item = queue.poll();
					}
				}
				if(item != null) item.writePersistent();
			}
		}
		finally
		{
			persistentOperation.decrementAndGet();
			if (urgent)
				setPriority(MIN_PRIORITY);
		}
	}

	public void waitUntilPersistentFinished()
	{
		while (persistentOperation.get() > 0)
		{
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				//don't care
			}
		}
	}

	public synchronized void shutdownWithoutWriting()
	{
		this.shutdown = true;
		dataCache.getPersistenceQueue().clear();
		LOGGER.debug("Persistence queue cleared.");
		this.interrupt();
		try
		{
			// Waits at most 15 seconds for run() to leave its loop.
			boolean accepted = shutdownSemaphore.tryAcquire(15, TimeUnit.SECONDS);
			if(!accepted)
			{
				LOGGER.warn("Shutdown semaphore could not be acquired within the waiting time.");
			}
		}
		catch (InterruptedException e)
		{
			LOGGER.warn("Shutdown semaphore could not be acquired.");
		}
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.cache.IMemoryAlertListener#memoryAlert(long, boolean)
	 */
	public long memoryAlert(long neededMem, boolean critical)
	{
		//decrement the requested amount by the freed amount
		if(neededMem < 0)
			neededMem = Long.MAX_VALUE;
		long after = freeMemory(neededMem);
		// Returns the amount freed: the request minus whatever is still missing.
		return neededMem - after;
	}
	
	int fcount = 0;

	
	public long freeMemory(long neededMem)
	{
		GlobalLRU glru = dataCache.getGlobalLRU();		
		long nm = neededMem;
		neededMem = claimAvailableItems(neededMem, glru, nm);
		if (neededMem <= 0)
		{
			return neededMem;
		}
		if (!dataCache.getParameters().usePersistentStorage())
		{
			neededMem = MemoryAlertHandler.firePersistentMemoryAlert(neededMem,
					true);
		}
		else
		{
			neededMem = forceDataToDisk(neededMem, glru);
		}
		return neededMem;
	}

	private long forceDataToDisk(long neededMem, GlobalLRU glru)
	{
		IPersistenceQueue wq = dataCache.getPersistenceQueue();
		ArrayList<CacheItem> notWritten = null;
		CacheItem item;
		do
		{
			synchronized (wq)
			{
				if (wq.isEmpty())
				{
					item = null;
				}
				else
				{
					item = wq.poll();
				}
				wq.notify();
			}
			if (item != null)
			{
				glru.lockForWrite();
				try
				{
					boolean write = false;
					synchronized (item)
					{
						// Only persistent items that nobody references are written; the reference
						// added here keeps the item alive during the write.
						if (item.getUnsyncedState() == ItemState.PERSISTENT
								&& !item.isReferencedUnsynced())
						{
	//should be ok here, because we hold the global lock for writing
							item.addReferenceUnsynced();
							write = true;
						}
						item.notify();
					}
					if (write)
					{
						item.writePersistent();
						synchronized (item)
						{
							// The item's size counts as freed only if it ended up PERSONALIZED
							// after the write.
							if (item.getUnsyncedState() == ItemState.PERSONALIZED)
							{
								neededMem -= item.getManagementGroup()
										.getSizeEstimate(item
												.releaseReferenceAndClaimItemSynced());
							}
						}
					}
					else
					{
						if (notWritten == null)
						{
							notWritten = new ArrayList<CacheItem>();
						}
						notWritten.add(item);
					}
				}
				finally
				{
					glru.unlockForWrite();
				}
			}
		} while (neededMem > 0 && item != null);
		if (notWritten != null)
		{
			synchronized (wq)
			{
				for (int i = 0; i < notWritten.size(); i++)
				{
					item = notWritten.get(i);
					// Skipped items go back to the bottom of the queue so they are retried later.
					wq.addAtBottom(item);
				}
			}
		}
		return neededMem;
	}

	private static long claimAvailableItems(long neededMem, GlobalLRU glru,
			long nm)
	{
		ArrayList<CacheItem> claimCandidates = new ArrayList<CacheItem>(glru
				.size());
		
		glru.lockForRead();
		try
		{
			// Candidates are gathered under the read lock, with nm counting down an estimate; the
			// real amount is subtracted only for items claimed afterwards.
			for (Iterator<CacheItem> it = glru.getItemIterator(30); it.hasNext() && nm > 0;)
			{
				CacheItem item = it.next();
	            if(item.isClaimableAndHasDataUnsynced())
	            {
	                claimCandidates.add(item);
	                
	                long itemSize = item.getManagementGroup().getSizeEstimate(null);            
	                nm -= itemSize;
	            
	            }
			}
		}
		finally
		{
			glru.unlockForRead();
		}
		//here we are outside the lock, have to verify all
		for(int i = 0; i < claimCandidates.size(); i++)
		{
			CacheItem item = claimCandidates.get(i);
			// A null result means the item changed after it was picked and is left alone.
			Object data = item.claimItemSynced();
			if(data != null)
			{
				glru.remove(item);
				item.getManagementGroup().removeItem(item);
				neededMem -= item.getManagementGroup().getSizeEstimate(null); 
			}
		}
		return neededMem;
	}
	
	/**
	 * Requests a persistent memory alert of the given size,
	 * issued by the guard thread.
	 */
	public static void requestPersistentAlert(long size)
	{
		// Only the guard thread fires the alert; a later request replaces an earlier one that has
		// not finished.
		persistentAlertSize = size;
	}
}
