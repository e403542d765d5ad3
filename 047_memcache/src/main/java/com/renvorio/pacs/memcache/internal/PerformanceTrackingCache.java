/*
 * Wraps a cache provider so that slow calls show up in the log. Each timed method reads the wall
 * clock, forwards its arguments unchanged to one private DataCache, reads the clock again and,
 * when the span exceeds the shared threshold, logs a warning. That warning carries the span, the
 * calling thread's name and a freshly captured stack trace. Results, including null or empty
 * arrays, are handed back exactly as the delegate returned them. The three ID factory methods skip
 * the timing, and removeTemporary reuses this class's own remove, so it is timed once.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.GrouplessID;
import com.renvorio.pacs.cache.ICacheItemGroup;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.DataCache;

import java.io.File;
import java.util.Iterator;

/**
 * Every method except removeTemporary calls the delegate method of the same name with the same
 * arguments in the same order, so the wrapper can stand wherever an IDataCacheProvider is
 * expected. No per-call state is stored in fields; start and end times are locals, so concurrent
 * callers do not disturb each other's measurements here.
 */
public class PerformanceTrackingCache implements IDataCacheProvider
{

	/**
	 * Threshold in milliseconds, compared against the difference of two System.currentTimeMillis
	 * readings. The test is strictly greater-than, so a call measured at exactly 100 ms is not
	 * reported and one at 101 ms is. The field is static and not final, so it is shared by every
	 * instance of this class.
	 */
	private static long MAX_DURATION = 100;

	/**
	 * One logger for the whole class, shared by all instances; every warning below goes through it
	 * at warn level with the captured exception attached.
	 */
	private static ALogger logger = ALogger.getLogger(PerformanceTrackingCache.class);

	/**
	 * Built when the wrapper is constructed and never reassigned, so each wrapper always forwards
	 * to the DataCache it created itself; there is no constructor that accepts another provider.
	 */
	private final IDataCacheProvider delegate = new DataCache();

	/**
	 * Shows the pattern every timed method follows: clock read, delegate call, clock read,
	 * threshold check, optional warning, then return.
	 */
	public void addPersistentBytes(final byte[] data, final CacheID id)
	{
		// Taken immediately before the delegate call so that only the delegate's own work is
		// counted, not the cost of building a log message.
		long st = System.currentTimeMillis();
		// No try or finally surrounds this call: if the delegate throws, the exception reaches the
		// caller directly and no timing warning is written for that call.
		this.delegate.addPersistentBytes(data, id);
		long end = System.currentTimeMillis();
		// Example: st = 5000 and end = 5150 gives a span of 150, which is above 100, so a warning
		// is logged; end = 5100 gives exactly 100 and nothing is logged.
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			// The exception is created only to record where this thread was when the slow call
			// finished; it is passed to the logger and never thrown, so the caller sees no
			// failure.
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			// The span is recomputed for the text; with a span of 150 on a thread named main the
			// message reads "long call lasted 150ms by main", followed by the stack trace.
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Priority overload of the byte store; the priority int reaches the delegate untouched, so any
	 * check on its range happens there and not in this wrapper.
	 */
	public void addPersistentBytes(final byte[] data, final CacheID id,
			final int priority)
	{
		long st = System.currentTimeMillis();
		// The message logged for a slow call is the same text as in the plain overload, so only
		// the stack trace tells the two byte overloads apart.
		this.delegate.addPersistentBytes(data, id, priority);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Double store; the two clock reads sit directly around the delegate call, so the measured
	 * span covers that call alone.
	 */
	public void addPersistentDoubles(final double[] data, final CacheID id)
	{
		long st = System.currentTimeMillis();
		// The array reference is forwarded as it stands; this wrapper neither copies nor inspects
		// the doubles.
		this.delegate.addPersistentDoubles(data, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Float store; a null array or null id passes straight through, and any reaction to it comes
	 * from the delegate or surfaces as an exception thrown past the timing check.
	 */
	public void addPersistentFloats(final float[] data, final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.addPersistentFloats(data, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Int store without a priority; it and the priority overload below are timed independently,
	 * each against the same shared threshold.
	 */
	public void addPersistentInts(final int[] data, final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.addPersistentInts(data, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Int store with a priority; the three arguments go to the delegate in their received order of
	 * data, id, priority.
	 */
	public void addPersistentInts(final int[] data, final CacheID id, final int priority)
	{
		long st = System.currentTimeMillis();
		this.delegate.addPersistentInts(data, id, priority);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Object store without content type or priority; the Object is forwarded by reference with no
	 * type check or cast made here.
	 */
	public void addPersistentObject(final Object data, final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.addPersistentObject(data, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Object store with a priority; like the other priority overloads it adds no default, so the
	 * caller's value is the one the delegate sees.
	 */
	public void addPersistentObject(final Object data, final CacheID id,
			final int priority)
	{
		long st = System.currentTimeMillis();
		this.delegate.addPersistentObject(data, id, priority);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Object store with an explicit content type. Unlike the other object overloads, the parameter
	 * order here is data, contentType, id, and it is kept when forwarding.
	 */
	public void addPersistentObject(final Object data,
			final Class<?> contentType, final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.addPersistentObject(data, contentType, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Short store without a priority; a slow call is logged only once it has finished, so a call
	 * that never returns produces no warning.
	 */
	public void addPersistentShorts(final short[] data, final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.addPersistentShorts(data, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Short store with a priority, timed like its plain overload.
	 */
	public void addPersistentShorts(final short[] data, final CacheID id, final int priority)
	{
		long st = System.currentTimeMillis();
		this.delegate.addPersistentShorts(data, id, priority);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Returns the very array the delegate produced, whether null, empty or filled.
	 */
	public byte[] allocAndClearBytes(final long size)
	{

		long st = System.currentTimeMillis();
		// The result is held in a local so the second clock read and the threshold check can run
		// before the method returns it.
		byte[] ret = this.delegate.allocAndClearBytes(size);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		// Because the check comes first, a slow allocation is already logged by the time the
		// caller receives the array.
		return ret;
	}

	/**
	 * The size arrives as a long and is forwarded as a long; converting it to an array length, and
	 * handling negative or oversized values, is left to the delegate.
	 */
	public double[] allocAndClearDoubles(final long size)
	{
		long st = System.currentTimeMillis();
		double[] ret = this.delegate.allocAndClearDoubles(size);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Cleared float allocation; the wrapper adds nothing to the array, it only measures how long
	 * the delegate took to supply it.
	 */
	public float[] allocAndClearFloats(final long size)
	{
		long st = System.currentTimeMillis();
		float[] ret = this.delegate.allocAndClearFloats(size);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Cleared int allocation, timed like the other allocation methods against the 100 ms
	 * threshold.
	 */
	public int[] allocAndClearInts(final long size)
	{
		long st = System.currentTimeMillis();
		int[] ret = this.delegate.allocAndClearInts(size);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Cleared short allocation; a slow result still reaches the caller unchanged after the
	 * warning.
	 */
	public short[] allocAndClearShorts(final long size)
	{
		long st = System.currentTimeMillis();
		short[] ret = this.delegate.allocAndClearShorts(size);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Allocation without the clear step; whether its contents are zeroed is decided by the
	 * delegate, not here.
	 */
	public byte[] allocBytes(final long size)
	{
		long st = System.currentTimeMillis();
		byte[] ret = this.delegate.allocBytes(size);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Byte allocation with a priority; both size and priority are passed on with their original
	 * values and types.
	 */
	public byte[] allocBytes(final long size, final int priority)
	{
		long st = System.currentTimeMillis();
		byte[] ret = this.delegate.allocBytes(size, priority);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Double allocation without a priority; timing starts only after the method is entered, so
	 * argument evaluation by the caller is not counted.
	 */
	public double[] allocDoubles(final long size)
	{
		long st = System.currentTimeMillis();
		double[] ret = this.delegate.allocDoubles(size);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Float allocation; the returned reference is not wrapped or tracked, so the caller holds the
	 * delegate's array directly.
	 */
	public float[] allocFloats(final long size)
	{
		long st = System.currentTimeMillis();
		float[] ret = this.delegate.allocFloats(size);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Int allocation without a priority, measured with the same strict greater-than test as every
	 * timed method.
	 */
	public int[] allocInts(final long size)
	{
		long st = System.currentTimeMillis();
		int[] ret = this.delegate.allocInts(size);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Int allocation with a priority; like all overloads here it is measured on its own, with no
	 * combined total across calls.
	 */
	public int[] allocInts(final long size, final int priority)
	{
		long st = System.currentTimeMillis();
		int[] ret = this.delegate.allocInts(size, priority);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Object allocation by type; the parametrization array is forwarded by reference, and the
	 * returned Object is neither cast nor checked against type here.
	 */
	public Object allocObject(final Class<?> type, final Object[] parametrization)
	{
		long st = System.currentTimeMillis();
		Object ret = this.delegate.allocObject(type, parametrization);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Cleared object allocation with the same type and parametrization arguments as allocObject,
	 * forwarded unchanged.
	 */
	public Object allocAndClearObject(final Class<?> type, final Object[] parametrization)
	{
		long st = System.currentTimeMillis();
		Object ret = this.delegate.allocAndClearObject(type, parametrization);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Short allocation without a priority; the warning records the name of the thread that made
	 * this call.
	 */
	public short[] allocShorts(final long size)
	{
		long st = System.currentTimeMillis();
		short[] ret = this.delegate.allocShorts(size);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Short allocation with a priority, forwarded in the order size, priority.
	 */
	public short[] allocShorts(final long size, final int priority)
	{
		long st = System.currentTimeMillis();
		short[] ret = this.delegate.allocShorts(size, priority);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Even this query is timed; a lookup that takes over 100 ms is reported exactly like a slow
	 * write.
	 */
	public long availableMemory(final int priority)
	{
		long st = System.currentTimeMillis();
		// The long result is kept in a local and returned after the check, so the warning never
		// alters the value the caller receives.
		long ret = this.delegate.availableMemory(priority);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Not timed: forwards straight to the delegate, so a slow ID creation produces no warning.
	 */
	public CacheID createID()
	{
		return this.delegate.createID();
	}

	/**
	 * Also untimed; the GrouplessID from the delegate is returned as is, and it can later be
	 * handed to removeTemporary.
	 */
	public GrouplessID createNewTemporaryCacheID()
	{
		return this.delegate.createNewTemporaryCacheID();
	}

	/**
	 * Untimed factory with group, item and type arguments, all forwarded in the same order.
	 */
	public CacheID createID(final String group, final String item, final int type)
	{
		return this.delegate.createID(group, item, type);
	}

	/**
	 * Freeing space may take long, and a call above the threshold is reported with the caller's
	 * stack so the requester of the space can be found.
	 */
	public void ensureFreeMemory(final long size)
	{
		long st = System.currentTimeMillis();
		this.delegate.ensureFreeMemory(size);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Existence check by content type and id; the boolean is returned exactly as the delegate
	 * computed it.
	 */
	public boolean exists(final Class<?> type, final CacheID id)
	{
		long st = System.currentTimeMillis();
		boolean ret = this.delegate.exists(type, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Single-item flush; timing covers the whole delegate call, including any work it does before
	 * returning.
	 */
	public void flush(final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.flush(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Group flush; takes the content type first and the id second, matching the delegate's
	 * parameter order.
	 */
	public void flushGroup(final Class<?> type, final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.flushGroup(type, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Flushes everything in the delegate; like the others, it is reported only if the whole call
	 * exceeds the threshold.
	 */
	public void flushAll()
	{
		long st = System.currentTimeMillis();
		this.delegate.flushAll();
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Java picks among the free overloads by the static type of the argument, so a byte[] lands
	 * here and reaches the delegate's byte[] overload.
	 */
	public void free(final byte[] data)
	{
		long st = System.currentTimeMillis();
		this.delegate.free(data);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Short array release, matched by static type as with the other free overloads.
	 */
	public void free(final short[] data)
	{
		long st = System.currentTimeMillis();
		this.delegate.free(data);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Int array release; the array is passed through, and this wrapper keeps no record of what was
	 * freed.
	 */
	public void free(final int[] data)
	{
		long st = System.currentTimeMillis();
		this.delegate.free(data);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Float array release, timed against the same shared threshold.
	 */
	public void free(final float[] data)
	{
		long st = System.currentTimeMillis();
		this.delegate.free(data);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Double array release; a null array would pass straight to the delegate.
	 */
	public void free(final double[] data)
	{
		long st = System.currentTimeMillis();
		this.delegate.free(data);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Catches any argument whose static type is not one of the primitive array types above and
	 * forwards it to the delegate's Object overload.
	 */
	public void free(final Object data)
	{
		long st = System.currentTimeMillis();
		this.delegate.free(data);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Byte content lookup; a null or empty result from the delegate is returned unchanged.
	 */
	public byte[] getContentBytes(final CacheID id)
	{
		long st = System.currentTimeMillis();
		byte[] ret = this.delegate.getContentBytes(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Double content lookup, timed and returned like the other content reads.
	 */
	public double[] getContentDoubles(final CacheID id)
	{
		long st = System.currentTimeMillis();
		double[] ret = this.delegate.getContentDoubles(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Float content lookup; the wrapper does not cache the result, so every call goes through the
	 * delegate and is timed again.
	 */
	public float[] getContentFloats(final CacheID id)
	{
		long st = System.currentTimeMillis();
		float[] ret = this.delegate.getContentFloats(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Int content lookup; the returned array is the delegate's reference, not a copy made here.
	 */
	public int[] getContentInts(final CacheID id)
	{
		long st = System.currentTimeMillis();
		int[] ret = this.delegate.getContentInts(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Object content lookup; the caller must cast the Object, since this wrapper returns it
	 * untyped exactly as received.
	 */
	public Object getContentObject(final CacheID id)
	{
		long st = System.currentTimeMillis();
		Object ret = this.delegate.getContentObject(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Short content lookup; like every read here, it adds only the timing check on top of the
	 * delegate call.
	 */
	public short[] getContentShorts(final CacheID id)
	{
		long st = System.currentTimeMillis();
		short[] ret = this.delegate.getContentShorts(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Note the argument order id, type here, the reverse of exists and isInCache, which take type
	 * first.
	 */
	public File getFile(final CacheID id, final Class<?> type)
	{
		long st = System.currentTimeMillis();
		File ret = this.delegate.getFile(id, type);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Free memory query; the long is returned after the threshold check without any adjustment.
	 */
	public long getFreeMemory()
	{
		long st = System.currentTimeMillis();
		long ret = this.delegate.getFreeMemory();
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Priority read for one id; the int is whatever the delegate reports for that id, with no
	 * default added here.
	 */
	public int getItemPriority(final CacheID id)
	{
		long st = System.currentTimeMillis();
		int ret = this.delegate.getItemPriority(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Cache presence check taking type before id; the delegate's boolean is returned unchanged.
	 */
	public boolean isInCache(final Class<?> type, final CacheID id)
	{
		long st = System.currentTimeMillis();
		boolean ret = this.delegate.isInCache(type, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Memory presence check by id alone.
	 */
	public boolean isInMemory(final CacheID id)
	{
		long st = System.currentTimeMillis();
		boolean ret = this.delegate.isInMemory(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Takes the data object and its id together and returns the delegate's answer as is.
	 */
	public boolean isPoolActive(final Object data, final CacheID id)
	{
		long st = System.currentTimeMillis();
		boolean ret = this.delegate.isPoolActive(data, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Only the call that produces the iterator is timed; walking it later through hasNext and next
	 * happens outside this wrapper and is never measured.
	 */
	public Iterator<ICacheItemGroup> listItemGroups()
	{
		long st = System.currentTimeMillis();
		Iterator<ICacheItemGroup> ret = this.delegate.listItemGroups();
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Byte content write without a priority; arguments go to the delegate in the order data, id.
	 */
	public void putContentBytes(final byte[] data, final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.putContentBytes(data, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Byte content write with a priority; it is timed separately from the plain overload, and its
	 * warning carries the same text.
	 */
	public void putContentBytes(final byte[] data, final CacheID id,
			final int priority)
	{
		long st = System.currentTimeMillis();
		this.delegate.putContentBytes(data, id, priority);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Double content write; the array is not copied before forwarding.
	 */
	public void putContentDoubles(final double[] data, final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.putContentDoubles(data, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Float content write, measured like every other write here.
	 */
	public void putContentFloats(final float[] data, final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.putContentFloats(data, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Int content write without a priority.
	 */
	public void putContentInts(final int[] data, final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.putContentInts(data, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Int content write with a priority, forwarded as data, id, priority.
	 */
	public void putContentInts(final int[] data, final CacheID id, final int priority)
	{
		long st = System.currentTimeMillis();
		this.delegate.putContentInts(data, id, priority);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Object content write; there is no priority overload for objects in this wrapper, only this
	 * two-argument form.
	 */
	public void putContentObject(final Object data, final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.putContentObject(data, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Short content write without a priority.
	 */
	public void putContentShorts(final short[] data, final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.putContentShorts(data, id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Short content write with a priority; the last write method that follows the timing pattern.
	 */
	public void putContentShorts(final short[] data, final CacheID id, final int priority)
	{
		long st = System.currentTimeMillis();
		this.delegate.putContentShorts(data, id, priority);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Byte reference lookup; the returned array is the delegate's, handed over without wrapping.
	 */
	public byte[] referencePersistentBytes(final CacheID id)
	{
		long st = System.currentTimeMillis();
		byte[] ret = this.delegate.referencePersistentBytes(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Double reference lookup, timed the same way as the content reads.
	 */
	public double[] referencePersistentDoubles(final CacheID id)
	{
		long st = System.currentTimeMillis();
		double[] ret = this.delegate.referencePersistentDoubles(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Float reference lookup; only the lookup is timed, not the time the caller later holds the
	 * reference.
	 */
	public float[] referencePersistentFloats(final CacheID id)
	{
		long st = System.currentTimeMillis();
		float[] ret = this.delegate.referencePersistentFloats(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Int reference lookup, returned unchanged after the check.
	 */
	public int[] referencePersistentInts(final CacheID id)
	{
		long st = System.currentTimeMillis();
		int[] ret = this.delegate.referencePersistentInts(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Object reference lookup taking id first and type second, in the same order as getFile.
	 */
	public Object referencePersistentObject(final CacheID id, final Class<?> type)
	{
		long st = System.currentTimeMillis();
		Object ret = this.delegate.referencePersistentObject(id, type);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Short reference lookup; the last of the typed reference methods.
	 */
	public short[] referencePersistentShorts(final CacheID id)
	{
		long st = System.currentTimeMillis();
		short[] ret = this.delegate.referencePersistentShorts(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Both long arrays are forwarded by reference; this wrapper does not compare their lengths or
	 * pair offsets with lengths, so any such check is the delegate's.
	 */
	public void releaseModifiedArrayReference(final CacheID id, final long[] modOffsets,
			final long[] modLengths)
	{
		long st = System.currentTimeMillis();
		this.delegate.releaseModifiedArrayReference(id, modOffsets, modLengths);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Release of a modified reference by id only, with no offset or length detail.
	 */
	public void releaseModifiedReference(final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.releaseModifiedReference(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Plain reference release by id; timed even though it returns nothing.
	 */
	public void releaseReference(final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.releaseReference(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Removal by id; this method is also the path removeTemporary takes.
	 */
	public void remove(final CacheID id)
	{
		long st = System.currentTimeMillis();
		this.delegate.remove(id);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Unlike every other method, this does not call the delegate method of the same name.
	 */
	public void removeTemporary(final GrouplessID id)
	{
		// Routes through this class's own remove, so the delegate receives a plain remove call,
		// and the timing and any warning happen exactly once. It compiles because GrouplessID is
		// accepted where a CacheID is expected.
		this.remove(id); //remove (above) is timed already
	}

	/**
	 * Priority write for one id; the int reaches the delegate with its original value.
	 */
	public void setItemPriority(final CacheID id, final int priority)
	{
		long st = System.currentTimeMillis();
		this.delegate.setItemPriority(id, priority);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Attribute read keyed by id, content type and attribute name; the String result, null
	 * included, is returned exactly as the delegate gave it.
	 */
	@Override
	public String getGroupAttribute(CacheID id, Class<?> contentType, String attribute)
	{
		long st = System.currentTimeMillis();
		String ret = this.delegate.getGroupAttribute(id, contentType, attribute);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return ret;
	}

	/**
	 * Attribute write; the value goes to the delegate unchanged, with no check for null or empty
	 * strings here.
	 */
	@Override
	public void setGroupAttribute(CacheID id, Class<?> contentType, String attribute, String value)
	{
		long st = System.currentTimeMillis();
		this.delegate.setGroupAttribute(id, contentType, attribute, value);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}

	}

	/**
	 * Attribute removal with the same three keys as the read; the check ends the method, since
	 * nothing is returned.
	 */
	@Override
	public void deleteGroupAttribute(CacheID id, Class<?> contentType, String attribute)
	{
		long st = System.currentTimeMillis();
		this.delegate.deleteGroupAttribute(id, contentType, attribute);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
	}

	/**
	 * Group lookup by name alone; the group returned by the delegate is held in a local so the
	 * timing check can run before it is returned.
	 */
	@Override
	public ICacheItemGroup getItemGroup(String groupName)
	{
		long st = System.currentTimeMillis();
		ICacheItemGroup itemGroup = this.delegate.getItemGroup(groupName);
		long end = System.currentTimeMillis();
		if ((end - st) > PerformanceTrackingCache.MAX_DURATION)
		{
			RuntimeException ex = new RuntimeException();
			ex.fillInStackTrace();
			PerformanceTrackingCache.logger.warn("long call lasted " + (end - st) + "ms by " + Thread.currentThread().getName(), ex);
		}
		return itemGroup;
	}

}
