/*
 * Logs at debug level the JVM's garbage collectors with their collection times and the pools each
 * one works on, then the names of the memory managers, then each memory pool's name, type, usage
 * after the last collection and current usage.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.logging.ALogger;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryManagerMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.util.List;

public class Test
{
	private static final ALogger LOGGER = ALogger.getLogger(Test.class);

	public static void main(String[] args)
	{
		List<GarbageCollectorMXBean> l = ManagementFactory.getGarbageCollectorMXBeans();
		for (GarbageCollectorMXBean bean : l)
		{
			// Collection time is the total in milliseconds, or -1 if the JVM does not report it;
			// the pool names follow as separate lines.
			LOGGER.debug("GC:" +bean.getName() + 
					"time:"+bean.getCollectionTime()+ " works on");
			String[] mp = bean.getMemoryPoolNames();
			for(String string : mp)
			{
				LOGGER.debug(string);
			}			
		}
		LOGGER.debug("memory managers:");
		List<MemoryManagerMXBean> mm = ManagementFactory.getMemoryManagerMXBeans();
		for (MemoryManagerMXBean bean : mm)
		{
			LOGGER.debug(bean.getName());
		}
		LOGGER.debug("Memorypools:");
		List<MemoryPoolMXBean> mp = ManagementFactory.getMemoryPoolMXBeans();
		for (MemoryPoolMXBean bean : mp)
		{
			LOGGER.debug(bean.getName());
			LOGGER.debug("type:"+bean.getType());
			// Null for a pool that does not report usage after collection.
			LOGGER.debug("cu:"+bean.getCollectionUsage());
			LOGGER.debug(" u:"+bean.getUsage());
		}
	}

}
