/*
 * Wraps another IDataCacheProvider and checks each alloc, free, getContent, put, addPersistent,
 * referencePersistent and release call against a record of where each piece of data currently is,
 * throwing IllegalStateException and logging the offending record when the order is illegal. Two
 * pairs of maps, one pair keyed by ID and one by the data itself, hold IssueRecords for data
 * handed out to callers (issued) and for data the wrapper believes the delegate still holds (in
 * cache). Alloc and getContent move data to issued, put and addPersistent move it to in cache,
 * referencePersistent and the releases count shared references, and free drops it. Calls that
 * carry no data, such as flush, exists or attribute access, go straight to the delegate.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.GrouplessID;
import com.renvorio.pacs.cache.ICacheItemGroup;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ItemState;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

public class TrackingCache implements IDataCacheProvider {

	/**
	 * Every failed check logs the record involved, including the stack captured when that record
	 * was created, before it throws.
	 */
	private static final ALogger LOGGER = ALogger.getLogger(TrackingCache.class);
	
	/**
	 * All storage work is done by this provider; the wrapper only adds bookkeeping around it.
	 */
	private final IDataCacheProvider delegate;
	
	public TrackingCache() {
		this.delegate = new DataCache();
	}
	
	public TrackingCache(IDataCacheProvider delegate) {
		this.delegate = delegate;
	}

	/**
	 * Every ID returned by the create methods, stored as its own value; because each value equals
	 * its key, Hashtable.contains, which searches values, finds an ID the delegate hands out
	 * again. Nothing here removes entries, so a repeated ID is rejected at any later time.
	 */
	private final Hashtable<CacheID, CacheID> idCreationTracking = new Hashtable<CacheID, CacheID>();
	
	/**
	 * Records for data callers currently hold, keyed by ID; anonymous allocations are left out
	 * because they all share one placeholder ID.
	 */
	private final Hashtable<CacheID, IssueRecord> issuedID2IR = new Hashtable<CacheID, IssueRecord>();
	/**
	 * The same issued records keyed by the data; arrays hash by identity, so two arrays with equal
	 * contents are separate keys.
	 */
	private final Hashtable<Object, IssueRecord> issuedObject2IR = new Hashtable<Object, IssueRecord>();
	
	/**
	 * Records for data the wrapper believes the delegate holds after put or addPersistent, keyed
	 * by ID.
	 */
	private final Hashtable<CacheID, IssueRecord> inCacheID2IR = new Hashtable<CacheID, IssueRecord>();
	/**
	 * The same in-cache records keyed by the data.
	 */
	private final Hashtable<Object, IssueRecord> inCacheObject2IR = new Hashtable<Object, IssueRecord>();
	
	/**
	 * One tracked hand-over of data: its ID, the data, its state (ANONYMOUS, PERSONALIZED or
	 * PERSISTENT), the creating stack, and a reference count that only the PERSISTENT paths
	 * change.
	 */
	private static class IssueRecord {

		private final StackTraceElement[] issueTrace;
		private final CacheID id;
		private final Object object;
		private final ItemState type;
		
		/**
		 * Raised by checkReferencePersistent and lowered by checkReleaseReference; the field has
		 * no locking of its own, and both changes happen inside those synchronized methods.
		 */
		private int referenceCount;

		public IssueRecord(CacheID id, Object object, ItemState type) {
			super();
			this.id = id;
			this.object = object;
			this.type = type;
			// Captured at construction, so the error log shows where the record was created rather
			// than where the misuse was found.
			this.issueTrace = Thread.currentThread().getStackTrace();
		}
		
		public void getReference() {
			referenceCount++;
		}
		
		public void releaseReference() {
			referenceCount--;
		}

		public int getReferenceCount() {
			return referenceCount;
		}

		public CacheID getID() {
			return id;
		}
		
		@Override
		public String toString() {
			StringBuffer ret = new StringBuffer("object ID:" + id + " o:" + object + "alloc at:\n");
			ret.append("type: " + type + "\n");
			for (StackTraceElement element : this.issueTrace) {
				ret.append(element);
				ret.append("\n");
			}
 			
			return ret.toString();
		}

		public ItemState getType() {
			return type;
		}
		
		public Object getObject() {
			return object;
		}
		
	}

	/**
	 * Each create method asks the delegate for an ID, throws if that ID was issued before, and
	 * only then records it.
	 */
	@Override
	public CacheID createID() {
		CacheID id = this.delegate.createID();
		if (this.idCreationTracking.contains(id)) {
			throw new IllegalStateException("ID issued twice:" + id);
		}
		this.idCreationTracking.put(id, id);
		return id;
	}

	/**
	 * Temporary IDs share the same duplicate check and map as ordinary IDs.
	 */
	@Override
	public GrouplessID createNewTemporaryCacheID() {
		GrouplessID id = this.delegate.createNewTemporaryCacheID();
		if (this.idCreationTracking.contains(id)) {
			throw new IllegalStateException("ID issued twice:" + id);
		}
		this.idCreationTracking.put(id, id);
		return id;
	}
	
	@Override
	public CacheID createID(String group, String item, int persistenceType) {
		CacheID id = this.delegate.createID(group, item, persistenceType);
		if (this.idCreationTracking.contains(id)) {
			throw new IllegalStateException("ID issued twice:" + id);
		}
		this.idCreationTracking.put(id, id);
		return id;
	}

	/**
	 * The delegate allocates first and allocCheck then validates and records the array; if the
	 * check throws, the caller never receives it.
	 */
	@Override
	public byte[] allocBytes(long size) {
		byte[] data = this.delegate.allocBytes(size);
		allocCheck(data);
		return data;
	}

	/**
	 * New data must not already be issued. If the delegate recycles storage the wrapper had marked
	 * in cache, that stale record is dropped, unless it is PERSISTENT and still referenced.
	 * Example: an array added persistently and referenced once (count 1) that comes back from
	 * allocBytes throws.
	 */
	private void allocCheck(Object data) {
		this.ensureNotOutside(data);
		IssueRecord iir = this.inCacheObject2IR.remove(data);
		if (iir != null) {
			this.inCacheID2IR.remove(iir.getID());
			if (iir.getType() == ItemState.PERSISTENT && iir.getReferenceCount() > 0) {
				LOGGER.error(iir.toString());
				throw new IllegalStateException("tried to reuse PERSISTENT object");
			}
		}
		
		// Anonymous records get a placeholder ID and go only into the object-keyed issued map,
		// since they all share that ID.
		IssueRecord ir = new IssueRecord(new CacheID("anonymous", 0), data, ItemState.ANONYMOUS);
		this.issuedObject2IR.put(data, ir);
	}

	/**
	 * Throws when the data has an issued record, that is, a caller still holds it.
	 */
	private void ensureNotOutside(Object data) {
		IssueRecord ir = this.issuedObject2IR.get(data);
		if (ir != null) {
			LOGGER.error(ir.toString());
			throw new IllegalStateException("tried to return object already outside cache");
		}
	}

	@Override
	public byte[] allocAndClearBytes(long size) {
		byte[] data = this.delegate.allocAndClearBytes(size);
		allocCheck(data);
		return data;
	}

	/**
	 * The check runs before the delegate frees, so a rejected free never reaches the delegate.
	 */
	@Override
	public void free(byte[] data) {
		this.freeCheck(data);
		this.delegate.free(data);
	}

	/**
	 * Freeing passes for data issued as ANONYMOUS or PERSONALIZED and for untracked data; an
	 * issued PERSISTENT record throws. The issued record is removed before that throw.
	 */
	private void freeCheck(Object data) {
		IssueRecord ir = this.issuedObject2IR.remove(data);
		if (ir != null && ir.getType().equals(ItemState.PERSISTENT)) {
			LOGGER.error(ir.toString());
			throw new IllegalStateException("free of PERSISTENT object");
		}
		// Any in-cache record throws here, including PERSONALIZED ones left by put.
		IssueRecord ir2 = this.inCacheObject2IR.remove(data);
		if (ir2 != null) {
			LOGGER.error(ir2.toString());
			throw new IllegalStateException("free of PERSISTENT object");
		}
		
	}

	/**
	 * getContent gives cache content to the caller, so its record moves from in cache to issued.
	 */
	@Override
	public byte[] getContentBytes(CacheID id) {
		byte[] data = this.delegate.getContentBytes(id);;
		this.checkGetContent(data, id);
		return data;
	}

	/**
	 * Rejects data already issued, then records a PERSONALIZED issue under both keys and clears
	 * in-cache records for the ID and data. Example: put array A under X, then getContent X
	 * returning A moves A to issued; a second getContent returning A before A is put back throws.
	 */
	private void checkGetContent(Object data, CacheID id) {
		IssueRecord ir = this.issuedObject2IR.get(data);
		if (ir != null) {
			LOGGER.error(ir.toString());
			throw new IllegalStateException("returned same object twice at getContent");
		}
		ir = new IssueRecord(id, data, ItemState.PERSONALIZED);
		this.issuedObject2IR.put(data, ir);
		this.issuedID2IR.put(id, ir);
		this.inCacheID2IR.remove(id);
		this.inCacheObject2IR.remove(data);
	}

	@Override
	public byte[] referencePersistentBytes(CacheID id) {
		byte[] data = this.delegate.referencePersistentBytes(id);;
		this.checkReferencePersistent(data, id);
		return data;
	}

	/**
	 * Validates a shared, counted hand-out: every record found for this data and ID must be one
	 * and the same, which is then counted once more. Trace: after addPersistent of A under X, a
	 * first reference finds the in-cache record (count 0), adds it to the issued maps and raises
	 * it to 1; a second finds it in all four maps and raises it to 2.
	 */
	private synchronized void checkReferencePersistent(Object data, CacheID id) {
		IssueRecord irio = this.issuedObject2IR.get(data);
		IssueRecord irid = this.issuedID2IR.get(id);
		IssueRecord irco = this.inCacheObject2IR.get(data);
		IssueRecord ircd = this.inCacheID2IR.get(id);
		
		// The data sits in cache under another ID and none is recorded for this ID, so it was
		// recycled; this is allowed only with no references left, and the old record is then
		// discarded.
		if (ircd == null && irco != null) {
			if (irco.getReferenceCount() > 0) {
				LOGGER.error("reusing referenced PERSISTENT object {}", irco);
				throw new IllegalStateException("reusing referenced PERSISTENT object");
			} else {
				this.inCacheObject2IR.remove(irco.getObject());
				this.inCacheID2IR.remove(irco.getID());
				irco = null;
			}
		}
		// The in-cache record for this ID, if any, is the one every other lookup must match.
		IssueRecord ir = ircd;
		
		// Already handed out: the issued record for this ID must hold this same data.
		if (irio != null) {
			if (irid == null || !irid.getObject().equals(data)) {
				LOGGER.error("returned different data for PERSISTENT object {}", irid);
				throw new IllegalStateException("returned different data for PERSISTENT object");
			}
			if (!irio.getObject().equals(data)) {
				LOGGER.error("returned different data for PERSISTENT object {}", irio);
				throw new IllegalStateException("returned different data for PERSISTENT object");
			}
			// The count is raised once, by the increment at the end, as checkReleaseReference
			// lowers it by one.
		} else {
			
			// First reference with no earlier add: a new PERSISTENT record is placed in cache
			// before being issued.
			if (ir == null) {
				ir = new IssueRecord(id, data, ItemState.PERSISTENT);
				this.inCacheObject2IR.put(data, ir);
				this.inCacheID2IR.put(id, ir);
			}
			
			this.issuedObject2IR.put(data, ir); 
			this.issuedID2IR.put(id, ir);
		}
		
		// Each record found must be ir; for example, data that is issued with no in-cache record
		// for the ID leaves ir null and throws here, before the increment.
		if (irco != null && ir != irco) {
			LOGGER.error("returned reused data for PERSISTENT object {}", irco);
			throw new IllegalStateException("returned reused data for PERSISTENT object");
		}
		if (irio != null && ir != irio) {
			LOGGER.error("returned reused data for PERSISTENT object {}", irio);
			throw new IllegalStateException("returned reused data for PERSISTENT object");
		}
		if (ircd != null && ir != ircd) {
			LOGGER.error("returned reused data for PERSISTENT object {}", ircd);
			throw new IllegalStateException("returned reused data for PERSISTENT object");
		}
		if (irid != null && ir != irid) {
			LOGGER.error("returned reused data for PERSISTENT object {}", irid);
			throw new IllegalStateException("returned reused data for PERSISTENT object");
		}
		ir.getReference();
	}

	/**
	 * Put checks run before the delegate, so a rejected put never reaches the cache.
	 */
	@Override
	public void putContentBytes(byte[] data, CacheID id) {
		this.putPersistentCheck(data, id);
		this.delegate.putContentBytes(data, id);
	}

	/**
	 * Returns caller-held data to the cache as PERSONALIZED content. Issued records for the data
	 * and ID are cleared first; PERSISTENT data may not be put, and data the cache already holds
	 * is rejected. A second put under one ID with different data only warns, and the new record
	 * replaces the old one.
	 */
	private void putPersistentCheck(Object data, CacheID id) {
		IssueRecord ir = this.issuedObject2IR.remove(data);
		this.issuedID2IR.remove(id);
		if (ir != null && ir.getType().equals(ItemState.PERSISTENT)) {
			LOGGER.error(ir.toString());
			throw new IllegalStateException("free of PERSISTENT object");
		}
		IssueRecord ir2 = this.inCacheObject2IR.remove(data);
		if (ir2 != null) {
			LOGGER.error(ir2.toString());
			throw new IllegalStateException("free of PERSISTENT object");
		}
		IssueRecord ir3 = this.inCacheID2IR.remove(id);
		if (ir3 != null) {
			LOGGER.warn("multiple PUT of PERSONALIZED content: {}",ir3);
		}
		IssueRecord ir4 = new IssueRecord(id, data, ItemState.PERSONALIZED);
		this.inCacheID2IR.put(id, ir4);
		this.inCacheObject2IR.put(data, ir4);
	}

	/**
	 * The delegate stores first, so when the check throws the data is already in the delegate.
	 */
	@Override
	public void addPersistentBytes(byte[] data, CacheID id) {
		this.delegate.addPersistentBytes(data, id);
		this.checkAddPersistent(data, id);
	}

	/**
	 * Adds a PERSISTENT record with count 0 to the in-cache maps and clears issued records, making
	 * the data ready for referencePersistent. Either the data or the ID already in cache throws;
	 * the logged record is the issued one for the ID and may be null.
	 */
	private synchronized void checkAddPersistent(Object data, CacheID id) {
		IssueRecord irid = this.issuedID2IR.get(id);
		IssueRecord irco = this.inCacheObject2IR.get(data);
		IssueRecord ircd = this.inCacheID2IR.get(id);
		
		if (irco == null && ircd == null) {
			IssueRecord ir = new IssueRecord(id, data, ItemState.PERSISTENT);
			this.inCacheObject2IR.put(data, ir);
			this.inCacheID2IR.put(id, ir);
			this.issuedObject2IR.remove(data);
			this.issuedID2IR.remove(id);
		} else {
			LOGGER.error("added PERSISTENT data twice {}", irid);
			throw new IllegalStateException("added PERSISTENT data twice");
		}
	}

	/**
	 * The delegate releases first; the check then lowers the count.
	 */
	@Override
	public void releaseReference(CacheID id) {
		this.delegate.releaseReference(id);
		this.checkReleaseReference(id);
	}

	/**
	 * The issued and in-cache records for the ID must be the same record, as
	 * checkReferencePersistent leaves them. At count 0 the record leaves the issued maps but stays
	 * in cache. Trace: count 2 falls to 1 and stays issued; 1 falls to 0 and leaves issued; a
	 * further release finds no issued record and throws a mismatch.
	 */
	private synchronized void checkReleaseReference(CacheID id) {
		IssueRecord irid = this.issuedID2IR.get(id);
		IssueRecord ircd = this.inCacheID2IR.get(id);
		
		if (irid == null || ircd != irid) {
			LOGGER.error("release PERSISTENT mismatch {}", irid);
			throw new IllegalStateException("release PERSISTENT mismatch");
		} else {
			irid.releaseReference();
			if (irid.getReferenceCount() < 0) {
				LOGGER.error("PERSISTENT reference underrun {}", irid);
				throw new IllegalStateException("PERSISTENT reference underrun");
			}
			if (irid.getReferenceCount() == 0) {
				this.issuedID2IR.remove(id);
				this.issuedObject2IR.remove(irid.getObject());
			}
		}
	}

	/**
	 * Modified releases get the same bookkeeping as plain ones; the modification details go only
	 * to the delegate.
	 */
	@Override
	public void releaseModifiedReference(CacheID id) {
		this.delegate.releaseModifiedReference(id);
		this.checkReleaseReference(id);
	}

	@Override
	public void releaseModifiedArrayReference(CacheID id, long[] modOffsets, long[] modLengths) {
		this.delegate.releaseModifiedArrayReference(id, modOffsets, modLengths);
		this.checkReleaseReference(id);
	}

	/**
	 * The short, int, float, double and Object variants repeat the byte[] pattern with the same
	 * checks and call order.
	 */
	@Override
	public short[] allocShorts(long size) {
		short[] data = this.delegate.allocShorts(size);
		allocCheck(data);
		return data;
	}

	@Override
	public short[] allocAndClearShorts(long size) {
		short[] data = this.delegate.allocAndClearShorts(size);
		allocCheck(data);
		return data;
	}

	@Override
	public void free(short[] data) {
		freeCheck(data);
		this.delegate.free(data);	
	}

	@Override
	public short[] getContentShorts(CacheID id) {
		short[] data = this.delegate.getContentShorts(id);
		this.checkGetContent(data, id);
		return data;
	}

	@Override
	public short[] referencePersistentShorts(CacheID id) {
		short[] data = this.delegate.referencePersistentShorts(id);
		this.checkReferencePersistent(data, id);
		return data;
	}

	@Override
	public void putContentShorts(short[] data, CacheID id) {
		this.putPersistentCheck(data, id);
		this.delegate.putContentShorts(data, id);
	}

	@Override
	public void addPersistentShorts(short[] data, CacheID id) {
		this.delegate.addPersistentShorts(data, id);
		this.checkAddPersistent(data, id);
	}

	@Override
	public int[] allocInts(long size) {
		int[] data = this.delegate.allocInts(size);
		allocCheck(data);
		return data;
	}

	@Override
	public int[] allocAndClearInts(long size) {
		int[] data = this.delegate.allocAndClearInts(size);
		allocCheck(data);
		return data;

	}

	@Override
	public void free(int[] data) {
		freeCheck(data);
		this.delegate.free(data);
		
	}

	@Override
	public int[] getContentInts(CacheID id) {
		int[] data = this.delegate.getContentInts(id);
		this.checkGetContent(data, id);
		return data;
	}

	@Override
	public int[] referencePersistentInts(CacheID id) {
		int[] data = this.delegate.referencePersistentInts(id);
		this.checkReferencePersistent(data, id);
		return data;
	}

	@Override
	public void putContentInts(int[] data, CacheID id) {
		this.putPersistentCheck(data, id);
		this.delegate.putContentInts(data, id);
	}

	@Override
	public void addPersistentInts(int[] data, CacheID id) {
		this.delegate.addPersistentInts(data, id);
		this.checkAddPersistent(data, id);
	}

	@Override
	public float[] allocFloats(long size) {
		float[] data = this.delegate.allocFloats(size);
		allocCheck(data);
		return data;
	}

	@Override
	public float[] allocAndClearFloats(long size) {
		float[] data = this.delegate.allocAndClearFloats(size);
		allocCheck(data);
		return data;
	}

	@Override
	public void free(float[] data) {
		freeCheck(data);
		this.delegate.free(data);
		
	}

	@Override
	public float[] getContentFloats(CacheID id) {
		float[] data = this.delegate.getContentFloats(id);
		this.checkGetContent(data, id);
		return data;
	}

	@Override
	public float[] referencePersistentFloats(CacheID id) {
		float[] data = this.delegate.referencePersistentFloats(id);
		this.checkReferencePersistent(data, id);
		return data;
	}

	@Override
	public void putContentFloats(float[] data, CacheID id) {
		this.putPersistentCheck(data, id);
		this.delegate.putContentFloats(data, id);
	}

	@Override
	public void addPersistentFloats(float[] data, CacheID id) {
		this.delegate.addPersistentFloats(data, id);
		this.checkAddPersistent(data, id);
	}

	@Override
	public double[] allocDoubles(long size) {
		double[] data = this.delegate.allocDoubles(size);
		allocCheck(data);
		return data;
	}

	@Override
	public double[] allocAndClearDoubles(long size) {
		double[] data = this.delegate.allocAndClearDoubles(size);
		allocCheck(data);
		return data;
	}

	@Override
	public void free(double[] data) {
		freeCheck(data);
		this.delegate.free(data);
		
	}

	@Override
	public double[] getContentDoubles(CacheID id) {
		double[] data = this.delegate.getContentDoubles(id);
		this.checkGetContent(data, id);
		return data;
	}

	@Override
	public double[] referencePersistentDoubles(CacheID id) {
		double[] data = this.delegate.referencePersistentDoubles(id);
		this.checkReferencePersistent(data, id);
		return data;
	}

	@Override
	public void putContentDoubles(double[] data, CacheID id) {
		this.putPersistentCheck(data, id);
		this.delegate.putContentDoubles(data, id);
	}

	@Override
	public void addPersistentDoubles(double[] data, CacheID id) {
		this.delegate.addPersistentDoubles(data, id);
		this.checkAddPersistent(data, id);
	}

	/**
	 * Objects are tracked by their own equals and hashCode, while arrays compare by identity.
	 */
	@Override
	public Object allocObject(Class<?> type, Object[] parametrization) {
		Object data = this.delegate.allocObject(type, parametrization);
		allocCheck(data);
		return data;
	}

	@Override
	public Object allocAndClearObject(Class<?> type, Object[] parametrization) {
		Object data = this.delegate.allocAndClearObject(type, parametrization);
		allocCheck(data);
		return data;
	}

	@Override
	public void free(Object data) {
		freeCheck(data);
		this.delegate.free(data);
		
	}

	@Override
	public Object getContentObject(CacheID id) {
		Object data = this.delegate.getContentObject(id);
		this.checkGetContent(data, id);
		return data;
	}

	@Override
	public Object referencePersistentObject(CacheID id, Class<?> type) {
		Object data = this.delegate.referencePersistentObject(id, type);
		this.checkReferencePersistent(data, id);
		return data;
	}

	@Override
	public void putContentObject(Object data, CacheID id) {
		this.putPersistentCheck(data, id);
		this.delegate.putContentObject(data, id);
	}

	@Override
	public void addPersistentObject(Object data, CacheID id) {
		this.delegate.addPersistentObject(data, id);
		this.checkAddPersistent(data, id);
	}

	/**
	 * Group listing and lookups pass through unchecked.
	 */
	@Override
	public Iterator<ICacheItemGroup> listItemGroups() {
		return this.delegate.listItemGroups();
	}

	@Override
	public boolean exists(Class<?> type, CacheID id) {
		return this.delegate.exists(type, id);
	}

	/**
	 * Gives the same answer as exists, through this wrapper's exists.
	 */
	@Override
	public boolean isInCache(Class<?> type, CacheID id) {
		return this.exists(type, id);
	}

	/**
	 * Goes straight to the delegate; tracking records for the ID are left as they are.
	 */
	@Override
	public void remove(CacheID id) {
		this.delegate.remove(id);
	}

	@Override
	public void flush(CacheID id) {
		this.delegate.flush(id);
	}

	@Override
	public void flushGroup(Class<?> type, CacheID cacheID) {
		this.delegate.flushGroup(type, cacheID);
	}

	@Override
	public void ensureFreeMemory(long size) {
		this.delegate.ensureFreeMemory(size);	
	}

	@Override
	public void flushAll() {
		this.delegate.flushAll();
	}

	@Override
	public boolean isInMemory(CacheID id) {
		return this.delegate.isInMemory(id);
	}

	@Override
	public void addPersistentObject(Object data, Class<?> type, CacheID id) {
		this.delegate.addPersistentObject(data, type, id);
		this.checkAddPersistent(data, id);
	}

	@Override
	public void setItemPriority(CacheID id, int priority) {
		this.delegate.setItemPriority(id, priority);
	}

	@Override
	public int getItemPriority(CacheID id) {
		return this.delegate.getItemPriority(id);
	}

	/**
	 * Priority variants of put, add and alloc run the same checks as their plain forms.
	 */
	@Override
	public void putContentBytes(byte[] data, CacheID id, int priority) {
		this.putPersistentCheck(data, id);
		this.delegate.putContentBytes(data, id, priority);
	}

	@Override
	public void putContentInts(int[] data, CacheID id, int priority) {
		this.putPersistentCheck(data, id);
		this.delegate.putContentInts(data, id, priority);
	}

	@Override
	public void putContentShorts(short[] data, CacheID id, int priority) {
		this.putPersistentCheck(data, id);
		this.delegate.putContentShorts(data, id, priority);
	}

	@Override
	public void addPersistentBytes(byte[] data, CacheID id, int priority) {
		this.delegate.addPersistentBytes(data, id, priority);
		this.checkAddPersistent(data, id);
	}


	@Override
	public void addPersistentInts(int[] data, CacheID id, int priority) {
		this.delegate.addPersistentInts(data, id, priority);
		this.checkAddPersistent(data, id);
	}

	@Override
	public void addPersistentShorts(short[] data, CacheID id, int priority) {
		this.delegate.addPersistentShorts(data, id, priority);
		this.checkAddPersistent(data, id);		
	}

	@Override
	public byte[] allocBytes(long size, int priority) {
		byte[] data = this.delegate.allocBytes(size, priority);
		this.allocCheck(data);
		return data;
	}

	@Override
	public int[] allocInts(long size, int priority) {
		int[] data = this.delegate.allocInts(size, priority);
		this.allocCheck(data);
		return data;	
	}

	@Override
	public short[] allocShorts(long size, int priority) {
		short[] data = this.delegate.allocShorts(size, priority);
		this.allocCheck(data);
		return data;	
	}

	@Override
	public long availableMemory(int priority) {
		return this.delegate.availableMemory(priority);
	}

	@Override
	public long getFreeMemory() {
		return this.delegate.getFreeMemory();
	}

	@Override
	public void addPersistentObject(Object data, CacheID id, int priority) {
		this.delegate.addPersistentObject(data, id, priority);
		this.checkAddPersistent(data, id);
	}

	@Override
	public boolean isPoolActive(Object data, CacheID id) {
		return this.delegate.isPoolActive(data, id);
	}

	@Override
	public File getFile(CacheID id, Class<?> type) {
		return this.delegate.getFile(id, type);
	}

	@Override
	public String getGroupAttribute(CacheID id, Class<?> type, String name) {
		return this.delegate.getGroupAttribute(id, type, name);
	}

	@Override
	public void setGroupAttribute(CacheID id, Class<?> type, String name, String value) {
		this.delegate.setGroupAttribute(id, type, name, value);
	}

	@Override
	public void deleteGroupAttribute(CacheID id, Class<?> type, String name) {
		this.delegate.deleteGroupAttribute(id, type, name);
	}

	@Override
	public ICacheItemGroup getItemGroup(String groupName) {
		return this.delegate.getItemGroup(groupName);
	}


	/**
	 * Passes through; the temporary ID stays in idCreationTracking.
	 */
	@Override
	public void removeTemporary(GrouplessID id) {
		this.delegate.removeTemporary(id);
	}

}
