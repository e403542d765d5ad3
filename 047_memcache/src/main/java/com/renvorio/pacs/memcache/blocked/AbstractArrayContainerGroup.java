/*
 * Persists array containers (a primitive array with an offset and a data length) in one data file,
 * either through a native ArrayIO handle or through a RandomAccessFile with memory-mapped buffers,
 * as chosen by ArrayIO.useNativeIO. Writing goes through writeItem, which hands off to the
 * subclass's writeNative or writeNIO and returns the start and end byte positions kept in the
 * index. Reading goes through readPersistent, which looks up that pair, gets a container from
 * createArrayContainer and fills it through readNative or readNIO. While one thread loads an item
 * its state is READING, and other callers wait on the item's monitor until it leaves that state.
 */
package com.renvorio.pacs.memcache.blocked;

import com.renvorio.pacs.cache.AbstractArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.ArrayIO;
import com.renvorio.pacs.memcache.CacheItem;
import com.renvorio.pacs.memcache.CommonFileGroup;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;
import com.renvorio.pacs.memcache.ItemState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public abstract class AbstractArrayContainerGroup extends CommonFileGroup {

	private static final ALogger LOGGER = ALogger.getLogger(AbstractArrayContainerGroup.class);
	
	/**
	 * A value of -1 means no native file is open; openDataFile opens only while it is -1, and
	 * closeDataFile sets it back to -1.
	 */
	protected long nativeFileHandle = -1L;
	/**
	 * Used only when native IO is off; null while the file is closed.
	 */
	protected RandomAccessFile df;

	/**
	 * Converts between index byte offsets and element counts; with 2, the record [100, 300] gives
	 * 100 elements. It stays 1 unless a subclass changes it.
	 */
	protected int typeMultiplier = 1;
	
	/**
	 * Passes no common file name to the superclass; ByteArrayContainerHandler builds its shared
	 * allocation group this way.
	 */
	public AbstractArrayContainerGroup(DataCache cache) {
		super(cache, null, false);
	}
	
	/**
	 * Also stores the cache and its global LRU in the inherited fields, which createItem uses to
	 * find items that have been added but not yet written.
	 */
	public AbstractArrayContainerGroup(DataCache cache, String commonFile) {
		super(cache, commonFile, true);
		dataCache = cache;
		global = cache.getGlobalLRU();
	}
	
	@Override
	public Object getPersistent(CacheItem item, CacheID id) {
		ArrayContainerCacheItem acCacheItem = (ArrayContainerCacheItem)item;
		acCacheItem.touch();
		Object ret = acCacheItem.getRawReferenceSynced();
		if(ret != null) {
			return ret;
		}
		readPersistent(item);
		ret = acCacheItem.getRawReferenceSynced();
		acCacheItem.releaseReferenceSynced();
		if(ret == null) throw new NullPointerException();
		return ret;
	}

	@Override
	public void addPersistent(Object object, CacheID id, int priority) {
		CacheItem item = addPersistentInternal(object, id, priority);
		if(item != null) {
			AbstractArrayContainer aac = (AbstractArrayContainer)object;
			dataCache.removeFromOutside(aac.getData());
			ICachedObjectGroup grp = getArrayGroup(aac.getArrayLength());
			grp.addPersistent(item);
			String itemID = getItemID(id);
			Map<String, long[]> indexReference = getIndex();
			synchronized (indexReference) {
				long[] rep = deleted.remove(itemID);
				if (rep != null) {
					indexReference.put(itemID, rep);
				} else {
					indexReference.put(itemID, ADDED);
				}
			}
		}
	}
	
	@Override
	public void free(Object object) {
		AbstractArrayContainer aac = (AbstractArrayContainer)object;
		dataCache.free(aac.getData());
	}
	
	@Override
	public boolean isAllocationAllowed() {
		return dataCache.getParameters().isAllocationAllowed(1234567L);
	}
	
	@Override
	public Object allocateNew() {
		throw new IllegalStateException();
	}
	
	@Override
	public void clear(Object object) {
	}
	
	@Override
	public Object readItem(long pos, long length) throws IOException {
		throw new IllegalStateException();
	}

	@Override
	public synchronized void groupEmptied() {
		super.groupEmptied();
        super.dispose();
        notify();
	}

	@Override
	protected void closeDataFile() throws IOException {
		if(nativeFileHandle != -1L) {
			long errorCode = ArrayIO.close(nativeFileHandle);
			nativeFileHandle = -1L;
			if(errorCode != 0L){
				throw new IOException(ArrayIO.getErrorMessage(errorCode));
			}
		}
		if(df != null) {
			try {
				df.close();
			} catch (IOException e) {
				LOGGER.error("Unable to close file", e);
			}
			df = null;
		}
	}

	@Override
	protected long openDataFile() throws IOException {
		File f = new File(dataFile);
		if(ArrayIO.useNativeIO) {
			if(nativeFileHandle == -1L){
				File pf = f.getParentFile();
				if(!pf.exists()) pf.mkdirs();
				byte[] fTerm = (dataFile+'\0').getBytes();
				nativeFileHandle = ArrayIO.openForRW(fTerm);
				if(nativeFileHandle == -1L) {
					throw new IOException("failed to open file" + dataFile);
				}
			}
		} else {
			if(df == null) {
				File pf = f.getParentFile();
				if(!pf.exists()) pf.mkdirs();
				df = new RandomAccessFile(dataFile, "rw");
			}
		}
		playbackTempFileAttributes();
		return f.length();
	}

	@Override
	public void readPersistent(CacheItem item) {
		Object data;
		synchronized(item) {
            if(item.getUnsyncedState() == ItemState.DELETED)
                throw new IllegalArgumentException("id not known to cache " + item.getID());

            // The reference is added before any wait or early return, so each caller that passes
            // the deletion check holds one reference it must release, as getPersistent does.
            item.addReferenceUnsynced();

            // Another thread is already loading the item, so this one waits until the state leaves
            // READING and returns without reading again.
            if(item.getUnsyncedState() == ItemState.READING) {
                while(item.getUnsyncedState() == ItemState.READING) {
                    try {
						item.wait();
					} catch (InterruptedException e) {
					}
                }
                return;
            }
            if(item.dataAvailableUnsynced()) {
            	return;
            }
            
            // Setting READING under the item lock claims the load for this thread. The file access
            // below runs outside that lock, so the waiting threads are not held off its monitor.
            item.setStateUnsynced(ItemState.READING);
            item.notify();
            data = null;
        }

		try {
			long[] rec = getPosFromIndex(item.getID());
			long start = rec[0];
			// The record holds the start and end byte offsets, so with multiplier 1 the pair
			// [4096, 4596] gives 500 elements. The allocation size comes from the management
			// group's size estimate.
			long length = (rec[1] - start) / typeMultiplier;
			int rounded = (int)(item.getManagementGroup().getSizeEstimate(null) / typeMultiplier);
			AbstractArrayContainer aac = createArrayContainer(length, rounded, item.getPriority());
            // File reads are serialised on the group's monitor, and a closed group is reopened
            // under the index lock before reading.
            synchronized(this) {
                if(groupState != FileGroupState.OPEN) {
                    synchronized(getIndex()) {
                        openGroup(true);
                    }
                }
                data = readItem(aac, start, length, item.getID());
                this.notifyAll();
            }
            synchronized(item) {
                // A deletion during the read throws here, and the catch below turns it into the
                // deleted-item exception.
                if(item.getUnsyncedState() == ItemState.DELETED)
                    throw new IllegalArgumentException("id not known to cache " + item.getID());
                item.setDataUnsynced(data);
                item.setStateUnsynced(ItemState.PERSONALIZED);
                item.notifyAll();
            }
		} catch(Exception e) {
            // On any failure the item gets no data and, unless deleted, becomes PERSONALIZED so
            // waiters stop waiting; the reference added above is released. A deleted item gives an
            // IllegalArgumentException, and any other failure is logged and wrapped in a
            // RuntimeException.
            synchronized(item) {
                item.setDataUnsynced(null);
                if(item.getUnsyncedState() != ItemState.DELETED) {
                    item.setStateUnsynced(ItemState.PERSONALIZED);
                }
                item.releaseReferenceSynced();
                item.notifyAll();
            }

            if(item.getUnsyncedState() == ItemState.DELETED)
                throw new IllegalArgumentException();
            log.error("Unable to read persistent cache item", e);
            throw new RuntimeException(e);
		}
	}
	
	@Override
	public CacheItem createItem(Object payload, CacheID id, int priority) {
		if(payload == null) {
			long[] rec = getPosFromIndex(id);
			if(rec == ADDED) {
				return global.get(id);
			} else {
				long length = (rec[1] - rec[0]) / typeMultiplier;
                return new ArrayContainerCacheItem(null, id, this, getArrayGroup(AbstractArrayContainer.roundUpSize((int)length)), priority);
			}
		} else {
			long length = ((AbstractArrayContainer)payload).getArrayLength();
		    return new ArrayContainerCacheItem(payload, id, this, getArrayGroup(length), priority);
		}
	}
	
	@Override
	public long[] writeItem(Object data, long pos, CacheID id) throws IOException {
		AbstractArrayContainer container = (AbstractArrayContainer)data;
		if(ArrayIO.useNativeIO) {
			writeNative(container, pos);
		} else {
			writeNIO(container, pos);
		}
		return new long[] {pos, pos + container.getDataLength() * typeMultiplier};
	}
	
	/**
	 * Fills the given container in place from start and returns that same container.
	 */
	public Object readItem(AbstractArrayContainer container, long start, long length, CacheID id) throws IOException {
		if(ArrayIO.useNativeIO) {
			readNative(container, start);
		} else {
			readNIO(container, start);
		}
		return container;
	}

	/**
	 * length is the element count to read; rounded is the array size to allocate.
	 */
	protected abstract AbstractArrayContainer createArrayContainer(long length, long rounded, int priority);
	
	protected abstract ICachedObjectGroup getArrayGroup(long length);
	
	protected abstract void writeNative(AbstractArrayContainer container, long pos) throws IOException;

	protected abstract void writeNIO(AbstractArrayContainer container, long pos) throws IOException;
	
	protected abstract void readNative(AbstractArrayContainer container, long start) throws IOException;

	protected abstract void readNIO(AbstractArrayContainer container, long start) throws IOException;
}
