/*
 * Persists short arrays in a blocked data file, where the inherited length is the item size in
 * bytes, two per element. Items are managed, and new arrays allocated, by the cache's short group
 * for that element count. Reads and writes cover exactly length bytes at an item position, through
 * a mapped buffer in native byte order or through ArrayIO with the native handle. The first
 * addPersistent on a group with no length fixes that length from the first array.
 */
package com.renvorio.pacs.memcache.blocked;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.ArrayIO;
import com.renvorio.pacs.memcache.BlockedFileGroup;
import com.renvorio.pacs.memcache.CacheItem;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.internal.CachedShortGroup;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.BitSet;

public class BlockedShortArrayGroup extends BlockedFileGroup {

	private CachedShortGroup linkedShortGroup;
	
	public BlockedShortArrayGroup(DataCache dataCache, String commonFile, boolean poolSupported, long length) {
		super(dataCache, commonFile, poolSupported, length*2);
	}

	@Override
	public void setLength(long l) {
		// l is in bytes, so 1024 links the group to the short group for 512 elements; a negative
		// value leaves the link unchanged.
		super.setLength(l);
		if(l>=0) {
			linkedShortGroup = dataCache.getShortGroup(l/2);
		}
	}
	
	@Override
	public Object readItem(InputStream input, long length) throws IOException {
		try {
			// The stream form reads one Java-serialized object, and a ClassNotFoundException
			// becomes an IOException carrying only its message.
			try (ObjectInputStream ois = new ObjectInputStream(input)) {
				return ois.readObject();
			}
		} catch (ClassNotFoundException e) {
			throw new IOException(e.getMessage());
		}
	}



	@Override
	public void writeItem(DataOutputStream ds, Object data) throws IOException {
		throw new UnsupportedOperationException("not implemented");
	}



	@Override
	public boolean isAllocationAllowed() {
		// Allowed only when the cache parameters accept an item of length bytes.
		return dataCache.getParameters().isAllocationAllowed(length);
	}

	@Override
	public Object allocateNew() {
		// New arrays come from the linked short group, so their size matches this group's element
		// count.
		return linkedShortGroup.allocateNew();
	}


	@Override
	public void clear(Object object) {
	}

	@Override
	public void readNIO(Object obj, long itemPos) throws IOException {
		short[] data = (short[])obj;
		
		// Maps exactly length bytes, so data must hold length/2 shorts, and the byte order must
		// match the one used when writing.
		MappedByteBuffer mbb = df.getChannel().map(FileChannel.MapMode.READ_ONLY, itemPos, length);
		mbb.order(ByteOrder.nativeOrder());
		mbb.asShortBuffer().get(data);
	}

	@Override
	public void readNative(Object obj, long itemPos) throws IOException {
		short[] data = (short[])obj;

		// Reads data.length elements from itemPos through the native handle; a non-zero code
		// becomes an IOException with ArrayIO's message.
		long errorCode = ArrayIO.readShortArray(data, itemPos, 0, data.length, nativeFileHandle);
		if(errorCode != 0L){
			throw new IOException(ArrayIO.getErrorMessage(errorCode));
		}
	}

	@Override
	public void writeNIO(Object obj, long itemPos) throws IOException {
		short[] data = (short[])obj;
		try {
			FileChannel fc = df.getChannel();
			if(data == null) throw new NullPointerException();
			if(fc == null) throw new NullPointerException();
			MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_WRITE, itemPos, length);
			mbb.order(ByteOrder.nativeOrder());
			mbb.asShortBuffer().put(data);
			// Forced to disk only when the cache is permanent.
			if(dataCache.getParameters().isPermanent()) {
				mbb.force();
			}
		} catch(IOException e) {
			throw e;
		}
	}

	@Override
	public void writeNative(Object obj, long itemPos) throws IOException {
		short[] data = (short[])obj;

		long errorCode = ArrayIO.writeShortArray(data, itemPos, 0, data.length, nativeFileHandle);
		if(errorCode != 0L){
			throw new IOException(ArrayIO.getErrorMessage(errorCode));
		}
	}

	@Override
	public long getSizeEstimate(Object data) {
		// With data this is two bytes per element, so 300 shorts give 600; without data it is the
		// configured length.
		return data != null ? (((short[])data).length * 2) : length;
	}


	@Override
	public boolean isDestroyed() {
		// Counts as destroyed only when a presence set exists and has no bits set; a null set does
		// not.
		BitSet presenceReference = getPresence();
		return presenceReference != null && presenceReference.isEmpty();
	}


	@Override
	public CacheItem createItem(Object payload, CacheID id, int priority) {
		// The item is persisted by this group but managed by the linked short group.
		return new CacheItem(payload, id, this, linkedShortGroup, priority);
	}


	@Override
	public void addPersistent(Object object, CacheID id, int priority) {
		// A negative length means it is not fixed yet, so the first array fixes it (256 shorts
		// give 512 bytes). The info file name replaces the data file's last three characters with
		// "nfo", so "x.dat" becomes "x.nfo".
		if(length < 0) {
			setLength(getSizeEstimate(object));
			createInfoFile(dataFile.substring(0, dataFile.length()-3) + "nfo");
		}
		CacheItem item = addPersistentInternal(object, id, priority);
		if(item != null) {
			linkedShortGroup.addPersistent(item);
		}
	}

	@Override
	public Object getPersistent(CacheItem item, CacheID id) {
		// The access is recorded with the linked short group before the inherited read.
		linkedShortGroup.touchLocally(item,id);
		return getPersistentInternal(item, id);
	}
}
