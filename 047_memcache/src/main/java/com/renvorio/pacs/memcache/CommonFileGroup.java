package com.renvorio.pacs.memcache;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.logging.ALogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maintains a number of {@link CacheItem}s in a single file.
 *
 */
public abstract class CommonFileGroup extends CachedObjectGroup{
	private static final ALogger LOGGER = ALogger.getLogger(CommonFileGroup.class);
	
	/** name of the group attribute holding the state of the group */
	protected final String GROUP_STATE_ATTRIBUTE_NAME = "GroupState";

	protected final String GROUP_STATE_CREATED = "CREATED";

	/** constant tag for {@link #index} maps; used as fake file position of a {@link CacheItem} */
	protected static final long[] ADDED = {};

	/** path name of file for binary data */
	protected String dataFile;
	
	/** path name for index file */
	protected String indexFile;
	
	/**
	 * maps item IDs to long[2] start and end offsets in {@link #dataFile}.
	 * Entries with the value {@link #ADDED} are not moved to {@link #deleted} on removal.
	 */
	private volatile Map<String, long[]> index = null;

	/**
	 * maps item IDs to long[2] offsets in {@link #dataFile} of cache items 
	 * that have been deleted from the in-memory index, but flushed out to disk.
	 */
	protected Map<String, long[]> deleted;

	/** contains entries from new cache items that have to be persisted */
	protected Map<String, long[]> toCommit;
	
	protected enum FileGroupState {
		/** the group on disk is closed */
		CLOSED,
		/** the group on disk is open */
		OPEN, 
		/** all entries have been removed from `index` */
		EMPTIED
	}
	
	protected FileGroupState groupState = FileGroupState.CLOSED;

	/** end position of last unit where binary data has been written */
	private long appendPos;

	/** true if {@link #dispose()} has deleted the binary data on disk */
	protected boolean destroyed;

	/** attribute changes kept in memory while persistent attributes are not available; null values mark deletions */
	private Map<String, String> nonPersistentFileAttributes;

	/** information whether the group is empty */
	protected boolean isEmpty = true;
	
	public CommonFileGroup(DataCache dataCache, String commonFile, boolean poolSupported) {
		super( dataCache, poolSupported);
		if (commonFile != null) {
			dataFile = 	dataCache.getParameters().getLocation()+File.separatorChar+commonFile + ".dat";
			indexFile = dataCache.getParameters().getLocation()+File.separatorChar+commonFile + ".idx";
			new File(indexFile).getParentFile().mkdirs();
			deleted = new HashMap<>();
			toCommit = new HashMap<>();
		}
	}

	@Override
	public String[] getItemMembers() {
		final Map<String, long[]> indexReference = getIndex();
		// The index is a synchronized map, but iterating over its key set still needs the map's
		// own lock to avoid ConcurrentModificationException.
		synchronized (indexReference) { // synchronize to allow iteration on untouched collection
			String[] indexKeys = new String[indexReference.size()];
			int i = 0;
			for (String s: indexReference.keySet())
				indexKeys[i++] = s;
			return indexKeys;
		}
	}
	
	/**
	 * Called on first use during runtime.
	 * If an index file exists, it is read and all previously stored {@link CacheItem} entries become available in {@link #index} map
	 */
	private void initIndex() {
	
		Map<String, long[]> newIndex = Collections.synchronizedMap(new HashMap<String, long[]>());
		File fidx = new File(indexFile);
		if (!fidx.exists()) {
			index = newIndex;
			return;
		}
		try {
			DataInputStream is = new DataInputStream(new BufferedInputStream(Files.newInputStream(fidx.toPath())));
			// New items are appended after the current end of the data file, so offsets already
			// listed in the index remain valid.
			appendPos = new File(dataFile).length();
			String id;
			while ((id = is.readLine()) != null) {
				// Index record layout, matching commitIndex: the id as a newline-terminated line,
				// then start and end offsets as two big-endian longs. A later record for the same
				// id replaces the earlier one, so the last appended position wins.
				newIndex.put(id, new long[] { is.readLong(), is.readLong() });
			}
			is.close();
		} catch (IOException e) {
			// index might be corrupted, clear everything
			fidx.delete();
			new File(dataFile).delete();
			newIndex.clear();
			deleted.clear();
		}
		index = newIndex;
	}

	/**
	 * Add a new item to the file group.
	 * If the index had no entry for the id before, the new entry is moved from the index
	 * to the {@link #deleted} map; an existing entry is replaced.
	 * If the file group is emptied the entry is saved in the {@link #deleted} map.
	 * The new entry is always saved to the {@link #toCommit} map which will be written to
	 * the index file at commit.
	 * @param id - the id that has been used to store the item
	 * @param idx - the start and end position of the binary data
	 */
	private void addIndexEntry(String id, long[] idx) {
		final Map<String, long[]> indexReference = getIndex();
		synchronized (indexReference) {
			if (groupState != FileGroupState.EMPTIED) {
				// a new id is kept only in the deleted map
				if (indexReference.put(id, idx) == null) {
					// put() returned null, so the id was absent; the entry just added is moved at
					// once into deleted, leaving the in-memory index unchanged. The position is
					// still found later by getPosFromIndex, which moves it back into the index on
					// first read.
					deleted.put(id, indexReference.remove(id));
				}
			} else {
				// In the EMPTIED state the index is kept empty, so the position is recorded only
				// in deleted and toCommit.
				deleted.put(id, idx);
			}
			// always add the new item to commit list
			toCommit.put(id, idx);
		}
	}

	@Override
	public boolean persistentItemExists(CacheID id) {
		String itemID = getItemID(id);
		final Map<String, long[]> indexReference = getIndex();
		synchronized (indexReference) {
			if (indexReference.containsKey(itemID))
				return true;
		}
		// only filesystem based exists
		synchronized (this) {
			synchronized (indexReference) {
				if (indexReference.containsKey(itemID))
					return true;
				if (groupState != FileGroupState.OPEN) {
					try {
						openGroup(true);
					} catch (IOException e) {
						LOGGER.error("Unable to open group", e);
					}
				}
				// Items that were flushed to disk are tracked only in deleted, so that map decides
				// whether the item still exists on disk.
				return deleted.containsKey(itemID);
			}
		}
	}
	
	@Override
	public void writePersistent(Object data, CacheID id) throws IOException {
		String itemID = getItemID(id);
		if (groupState != FileGroupState.OPEN) {
			synchronized (getIndex()) {
				openGroup(false);
			}
		}
		long pos = appendPos;
		// write the next item
		long[] idx = writeItem(data, pos, id);
		// appendPos moves to the end offset returned by writeItem, so consecutive writes lay items
		// end to end. With unsynchronized callers, two writes could read the same appendPos.
		appendPos = idx[1];
		addIndexEntry(itemID, idx);

		if (groupState == FileGroupState.EMPTIED) {
			// an emptied group is closed right after writing
			closeGroup(true);
		}
	}
	
	@Override
	public Object readPersistent(CacheID id, Object data) throws IOException {
		if (groupState != FileGroupState.OPEN) {
			synchronized (getIndex()) {
				openGroup(true);
			}
		}
		// getPosFromIndex throws IllegalStateException when the id is neither in the index nor in
		// deleted.
		long[] rec = getPosFromIndex(id);
		long start = rec[0];
		// The length is end minus start, for example offsets {100, 250} give a read of 150 bytes
		// starting at 100.
		return readItem(start, rec[1]-start);
	}
	
	private void closeGroup(boolean emptiedOnly) throws IOException {
		synchronized (getIndex()) {
			if (emptiedOnly && groupState != FileGroupState.EMPTIED) {
				return;
			}
			if (groupState != FileGroupState.CLOSED) {
				// The data file is closed before the index is committed, so the index never refers
				// to data that has not been closed out first. An EMPTIED group keeps its state
				// after closing so that the next open can tell it apart from a regular close.
				closeDataFile();
				commitIndex();
				if (groupState == FileGroupState.OPEN)
					groupState = FileGroupState.CLOSED;
			}
		}
	}

	protected void openGroup(boolean forceOpen) throws IOException {
		if (groupState == FileGroupState.OPEN) // no double open
			return;
		File fidx = new File(indexFile);
		// Without an index file the offsets kept in deleted refer to data that can no longer be
		// found on the next start, so they are dropped.
		if (!fidx.exists()) // index file was removed (matching datafile remains)
			deleted.clear(); // so forget deleted positions
		// From CLOSED the group always becomes OPEN. From EMPTIED it reopens only when the index
		// holds entries again or when forceOpen is set. Otherwise it stays EMPTIED, and
		// writePersistent closes it again right after the write.
		if (groupState == FileGroupState.CLOSED || 
			groupState == FileGroupState.EMPTIED && !getIndex().isEmpty() ||
			forceOpen) {
			groupState = FileGroupState.OPEN;
		}
		// openDataFile supplies the position where the next item is appended; the value is taken
		// from the subclass and may differ from the length read in initIndex.
		appendPos = openDataFile();
	}
	
	protected abstract long openDataFile() throws IOException;

	protected abstract void closeDataFile() throws IOException;

	private void commitIndex() throws IOException {
		if (toCommit.isEmpty())
			return; // commit already happened, no need to reopen index file for append
		File fidx = new File(indexFile);
		DataOutputStream idxs;
		try {
			idxs = new DataOutputStream(new BufferedOutputStream(Files
					.newOutputStream(fidx.toPath(),StandardOpenOption. APPEND)));
		} catch (FileNotFoundException | NoSuchFileException noDir) {
			fidx.getParentFile().mkdirs(); // could not open previously deleted dir				
			idxs = new DataOutputStream(new BufferedOutputStream(Files
					.newOutputStream(fidx.toPath(), StandardOpenOption.CREATE, StandardOpenOption.APPEND)));
		}
		// Records are appended, never rewritten, so the index file grows with each commit.
		// Superseded records are resolved on load by replacing earlier entries.
		for (Map.Entry<String, long[]> item : toCommit.entrySet()) {
			idxs.writeBytes(item.getKey() + "\n");
			long[] idx = item.getValue();
			idxs.writeLong(idx[0]);
			idxs.writeLong(idx[1]);
		}
		toCommit.clear();
		idxs.close();
	}

	@Override
	public void removeFromDisk(CacheItem item, boolean force){
		String ids = item.getID().toString();
		int sep = ids.lastIndexOf(File.separatorChar);
		// Same key derivation as getItemID, kept inline.
		String itemID = sep >= 0 ? ids.substring(sep+1) : ids;
		
		dataCache.getOnDisk().removeFromList(item);
		final Map<String, long[]> indexReference = getIndex();
		synchronized (indexReference) {
			long[] ret = indexReference.remove(itemID);
			// ADDED is compared by identity. Entries tagged with it have no real file position and
			// are never kept in deleted.
			if (ret != ADDED && ret != null) 
				deleted.put(itemID, ret);
		}
		// The size is checked outside the lock, so a concurrent add may make the group non-empty
		// again after it has been marked EMPTIED.
		if (indexReference.size() == 0) {
			groupEmptied();
			dataCache.getOnDisk().setDeleteOccured();
		}
	}

	protected void groupEmptied() {
		groupState = FileGroupState.EMPTIED;
	}

	public abstract Object readItem(long start, long length) throws IOException;

	public abstract long[] writeItem(Object data, long pos, CacheID id) throws IOException;

	@Override
	public synchronized void dispose() {
		try {
			closeGroup(false);
		} catch (IOException e) {
			 LOGGER.error("Unable to close group", e);
		}
		// Permanent caches keep their files so the index can be reloaded by initIndex on the next
		// start.
		if (!dataCache.getParameters().isPermanent()) {
			File dataf = new File(dataFile);
			dataf.delete();
			new File(indexFile ).delete();
			// File.delete removes the directory only when it is empty and returns false otherwise,
			// so shared directories survive.
			dataf.getParentFile().delete(); // delete directory if empty, but never fail
			deleted.clear();
			destroyed = true;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	@Override
	public synchronized boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public boolean isEmpty() {
		return getIndex().isEmpty();
	}

	/**
	 * Query the index for given id. If it is not in the index, a position from the
	 * {@link #deleted} map is taken and put back into the index.
	 */
	protected long[] getPosFromIndex(CacheID id) {
		String itemID = getItemID(id);
		long[] rec;
		final Map<String, long[]> indexReference = getIndex();
		synchronized (indexReference) {
			rec = indexReference.get(itemID);
			// only after a flush the disk reference may have been written to deleted info
			if (rec == null) {
				rec = deleted.remove(itemID);
				if (rec != null) // it has gone to disk but still exists
					indexReference.put(itemID, rec); // make fast available again
			}
		}
		if (rec == null)
			throw new IllegalStateException("item " + id + " not on disk");
		return rec;
	}

	/**
	 * Only the last path segment of the CacheID string is used as the key, so ids differing only
	 * in their directory part collide. For example, "a/b/x1" and "c/x1" both map to "x1" when the
	 * separator is '/'.
	 */
	protected String getItemID(CacheID id) {
		String ids = id.toString();
		int sep = ids.lastIndexOf(File.separatorChar);
		return sep >= 0 ? ids.substring(sep + 1) : ids;
	}

	@Override
	public synchronized void flush() {
		// A null index means the group is disabled, so there is nothing to write.
		if (getIndex() == null)
			return; // group is disabled, so no need to write index
		super.flush();
		try {
			closeGroup(false);
		} catch (IOException e) {
			LOGGER.error("Unable to close group", e);
		}
	}

	@Override
	public String getPersistentLocation(CacheID id) {
		return dataFile;
	}
	
	/** 
	 * Get the index map. On first access, {@link #initIndex()} is called to initialize it and if it exists, all 
	 * previously stored {@link CacheItem} instances become available in the index.  
	 * @return a synchronized map or null if this object group is disabled
	 */
	protected  Map<String, long[]> getIndex() {
		// A null indexFile means no commonFile was given in the constructor, so the group is
		// disabled and callers receive null.
		if (indexFile==null)
			return null;
		// Double-checked initialization; index is volatile so the fully built map is visible to
		// threads that skip the lock.
		if (index == null) {
			synchronized (this) {
				if (index == null)
					initIndex();
			}
		}
		return index;
	}
	
	/**
	 * Create a new {@link CacheItem}.
	 */
	@Override
	public CacheItem createItem(Object payload, CacheID id, int priority) {
		return super.createItem(payload, id, priority);
	}
		
	/**
	 * Write the attributes that were temporarily cached in memory to disk.
	 */
	protected synchronized void playbackTempFileAttributes() throws IOException {
		if (!dataCache.arePersistentGroupAttributesSupported()) {
			return;
		}
		// The field is cleared before the playback, so the calls to set and delete below write
		// directly to the file instead of queuing the changes again.
		Map<String, String> localAttributes = nonPersistentFileAttributes;
		nonPersistentFileAttributes = null;
		if (localAttributes != null) {
			for (Map.Entry<String, String> attribute : localAttributes.entrySet()) {
				String key = attribute.getKey();
				String value = attribute.getValue();
				if (value != null)
					setGroupAttribute(key, value);
				else
					deleteGroupAttribute(key);
			}
		}
	}

	@Override
	public synchronized String getGroupAttribute(String name) throws IOException {
		UserDefinedFileAttributeView view = getUserDefinedAttributesView(dataFile);
		if (view != null) {
			// view.size fails when the attribute is absent; that case is reported as an
			// IOException rather than a null return.
			int size = view.size(name);
			ByteBuffer buf = ByteBuffer.allocateDirect(size); 
			view.read(name, buf);
			// prepare the retrieved value to get decoded to a String
			buf.flip();
			// Values are encoded and decoded with the platform default charset, so attributes
			// written under a different default may decode differently.
			return Charset.defaultCharset().decode(buf).toString();
		} else {
			if (nonPersistentFileAttributes != null) {
				return nonPersistentFileAttributes.get(name);
			}
		}
		return null;
	}
	
	/**
	 * Add or change a named group attribute
	 */
	@Override
	public synchronized void setGroupAttribute(String name, String value) throws IOException {
		UserDefinedFileAttributeView view = getUserDefinedAttributesView(dataFile);
		if (view != null) {
			view.write(name, Charset.defaultCharset().encode(value));
		} else {
			if (nonPersistentFileAttributes == null) {
				nonPersistentFileAttributes = new HashMap<>();
			}
			nonPersistentFileAttributes.put(name, value);
		}
	}

	/**
	 * Delete a named group attribute
	 */
	@Override
	public synchronized void deleteGroupAttribute(String name) throws IOException {
		UserDefinedFileAttributeView view = getUserDefinedAttributesView(dataFile); 
		if (view != null) { 
			view.delete(name);
		} else {
			if (nonPersistentFileAttributes == null) {
				nonPersistentFileAttributes = new HashMap<>();
			}
			// A null value is stored as a deletion marker that playbackTempFileAttributes later
			// applies as a real delete.
			nonPersistentFileAttributes.put(name, null);
		}
		// Removing the state attribute marks the group as empty, whether the change went to disk
		// or was kept in memory.
		if (name.equals(GROUP_STATE_ATTRIBUTE_NAME))
			isEmpty = true;
	}

	/**
	 * Get the {@link UserDefinedFileAttributeView} for the specified data file.
	 * 
	 * Returns null if persistent group attributes are not supported by the cache
	 * or the file does not exist.
	 */
	private UserDefinedFileAttributeView getUserDefinedAttributesView(String file) throws IOException { 
		if (!dataCache.arePersistentGroupAttributesSupported()) {
			return null;
		}
		Path filePath = Paths.get(file);
		if (Files.exists(filePath)) {
			return Files.getFileAttributeView(filePath, UserDefinedFileAttributeView.class);
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		File fd = new File(dataFile);
		if (fd.exists())
			sb.append("data file " + dataFile + " exists, size=" + fd.length() + "\n");
		else
			sb.append("data file " + dataFile + " not on disk\n");
		File fidx = new File(indexFile);
		if (fidx.exists())
			sb.append("index file " + indexFile + " exists, size=" + fidx.length() + "\n");
		else
			sb.append("index file " + indexFile + " not on disk\n");
		sb.append("append position:" + appendPos + "\n");
		sb.append("destroyed=" + destroyed + "\n");
		sb.append("groupState=" + groupState + "\n");
		sb.append("isEmpty=" + isEmpty + "\n");
		// The same lock guards deleted and toCommit, so the three maps are dumped in a consistent
		// state.
		synchronized(getIndex()){
			sb.append("index map:\n");
			for (Map.Entry<String, long[]> entry : index.entrySet()) {
				long[] value = entry.getValue();
				if (value == ADDED)
					sb.append(entry.getKey() + "->ADDED" + "\n");
				else
					sb.append(entry.getKey() + "->" + value[0] + "," + value[1] + "\n");
			}
			sb.append("deleted map:\n");
			for (Map.Entry<String, long[]> entry : deleted.entrySet()) {
				long[] value = entry.getValue();
				if (value == ADDED)
					sb.append(entry.getKey() + "->ADDED" + "\n");
				else
					sb.append(entry.getKey() + "->" + value[0] + "," + value[1] + "\n");
			}
			sb.append("toCommit map:\n");
			for (Map.Entry<String, long[]> entry : toCommit.entrySet()) {
				long[] value = entry.getValue();
				if (value == ADDED)
					sb.append(entry.getKey() + "->ADDED" + "\n");
				else
					sb.append(entry.getKey() + "->" + value[0] + "," + value[1] + "\n");
			}
		}
		return sb.toString();
	}
}
