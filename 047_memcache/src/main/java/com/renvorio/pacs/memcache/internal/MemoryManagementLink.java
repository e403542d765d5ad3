package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.DataCache;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

public class MemoryManagementLink
{
	private static final ALogger LOGGER = ALogger
			.getLogger(MemoryManagementLink.class);

	private static long keepFreeMin;

	private static final boolean REGISTER_MEMORY_LINKS = false;

	/**
	 * Returns amount to keep free in memory. This size is taken from the
	 * maximum size of the Eden space, if the JVM reports one.
	 * 
	 * @return number of reserved bytes
	 */
	public static long getFreeMin()
	{
		return keepFreeMin;
	}

	/**
	 * A listener that prepares the data cache for the garbage collector.
	 * <ul>
	 * <li>Usage threshold events cause the persistence queue to be written;
	 * if cleaning takes most of the time, a memory panic event is sent</li>
	 * <li>Collection threshold events cause the persistence queue to be
	 * written and parts of the cache to be freed</li>
	 * </ul>
	 */
	private static class UsageThresholdListener implements
			NotificationListener
	{
		private final PoolGuard guard;

		private final DataCache dataCache;

		private UsageThresholdListener(DataCache dataCache, PoolGuard guard)
		{
			this.dataCache = dataCache;
			this.guard = guard;
		}

		private final long cleanupLengthTrack[] = new long[10];

		private final long cleanupTimeTrack[] = new long[10];

		private int trackIndex;

		/**
		 * @see javax.management.NotificationListener#handleNotification(javax.management.Notification,
		 *      java.lang.Object)
		 */
		@Override
		public void handleNotification(Notification notif, Object handback)
		{
			String notifType = notif.getType();
			if (notifType
					.equals(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED))
			{

				LOGGER.warn("mem threshold exceeded");

				// Each slot holds the start time and duration of one cleanup; ten slots form a
				// ring indexed by trackIndex.
				cleanupTimeTrack[trackIndex] = System.currentTimeMillis();
				guard.writePersistentQueueContent(false);
				cleanupLengthTrack[trackIndex] = System.currentTimeMillis()
						- cleanupTimeTrack[trackIndex];
				// The index runs downwards, so the slot before the current one holds the oldest
				// cleanup. The span runs from its start to the end of the current cleanup, and it
				// is compared with the summed durations of all ten slots.
				long timeSpan = cleanupTimeTrack[trackIndex]
						+ cleanupLengthTrack[trackIndex]
						- cleanupTimeTrack[(trackIndex + cleanupLengthTrack.length - 1)
								% cleanupLengthTrack.length];
				long cleanupTime = 0;
				for (int i = 0; i < cleanupLengthTrack.length; i++)
				{
					cleanupTime += cleanupLengthTrack[i];
				}

				// If cleanups took more than 80% of that span, the application is told it is in
				// memory panic.
				if (cleanupTime > 0.8 * timeSpan)
				{
					IEvent event = EventEngineFactory.getInstance()
							.createInternalEvent(
									ApplicationManagement.APP_MEMORY_PANIC);
					event.setDestination(null, "application.management");
					EventEngineFactory.getInstance().sendEvent(event);
				}
				LOGGER.debug(cleanupLengthTrack[trackIndex] + "ms, total ratio "
						+ (double) cleanupTime / timeSpan);
				trackIndex = (trackIndex + cleanupLengthTrack.length - 1)
						% cleanupLengthTrack.length;

			}
			else if (notifType
					.equals(MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED))
			{
				// On collection threshold the queue is flushed first, so freeing can drop items
				// that are now on disk.
				guard.writePersistentQueueContent(false);
				long amountToFree = dataCache.getParameters()
						.toFreeOnCollectionThresholdNotif();
				LOGGER.warn("mem collection threshold exceeded, free "
						+ amountToFree);
				long st = System.currentTimeMillis();
				dataCache.ensureFreeMemory(amountToFree);
				LOGGER.debug(", " + (System.currentTimeMillis() - st) + "ms");
			}
		}
	}

	public static void init(DataCache dataCache, PoolGuard guard)
	{
		MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
		NotificationEmitter emitter = (NotificationEmitter) mbean;
		UsageThresholdListener listener = new UsageThresholdListener(
				dataCache, guard);
		emitter.addNotificationListener(listener, null, null);

		List<MemoryPoolMXBean> mp = ManagementFactory.getMemoryPoolMXBeans();
		for (MemoryPoolMXBean bean : mp)
		{
			// Only an Eden pool with a known maximum counts; a max of -1 means undefined and is
			// skipped, leaving keepFreeMin unchanged.
			if (bean.getName().contains("Eden Space")
					&& bean.getUsage().getMax() > 0)
			{
				keepFreeMin = bean.getUsage().getMax();
				dataCache.getParameters().updateEdenSpace(keepFreeMin);
			}
		}
	}
	
	public static void dumpUsageInfo()
	{
		try //dont care
		{
			List<MemoryPoolMXBean> mp = ManagementFactory.getMemoryPoolMXBeans();
			for (MemoryPoolMXBean bean : mp)
			{
				LOGGER.debug(bean.getName() + " usage:" + bean.getUsage());
			}
		}
		catch(Throwable e)
		{}
	}
}
