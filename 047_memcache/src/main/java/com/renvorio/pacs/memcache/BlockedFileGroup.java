/*
 * Stores fixed-length items of one group in a single data file, each at offset itemID * length,
 * where itemID is the number after the last '#' of the CacheID string. A companion .nfo file holds
 * the item length as a long followed by one int per written item id. It is loaded lazily into the
 * presence BitSet, and dPresence keeps it open for appending. Writes set bits and append ids,
 * reads return null for ids whose bit is clear, and removeFromDisk clears bits and closes the
 * handles once no bit is left. Subclasses supply the byte layout through the native or NIO read
 * and write pair, chosen by ArrayIO.useNativeIO.
 */
package com.renvorio.pacs.memcache;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.logging.ALogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.BitSet;

/**
 * This class supports reading and writing in 'one file' (or whatever).
 * The file name and of course the way of I/O is determined by the concrete instances of this class.
 */
public abstract class BlockedFileGroup extends CachedObjectGroup {

	private static final ALogger logger = ALogger.getLogger(BlockedFileGroup.class);


	protected long nativeFileHandle = ArrayIO.BAD_FILE_DESCRIPTOR;

	protected RandomAccessFile df;


	private BitSet presence;

	private DataOutputStream dPresence;

	private volatile boolean prescenceInitialzed = false;


	private String commonFile;

	protected String dataFile;

	protected long length;


	public BlockedFileGroup(DataCache dataCache, String commonFile, boolean poolSupported, long length) {
		super(dataCache, poolSupported);

		this.commonFile = commonFile;
		dataFile = dataCache.getParameters().getLocation() + File.separatorChar + commonFile + ".dat";
		setLength(length);
		File dfile = new File(dataFile);
		if (!dfile.getParentFile().mkdirs()) {
			logger.warn("failed creating directory: " + dfile.getParentFile().getAbsolutePath());
		}
	}

	protected void reOpen() {
		// dataFile ends in ".dat", so dropping four characters and appending ".nfo" names the same
		// info file that initPresenceAndDPresence builds from commonFile.
		String nfo = dataFile.substring(0, dataFile.length() - 4) + ".nfo";
		if (!readInfoFile(nfo)) {
			if (length >= 0) {
				createInfoFile(nfo);
			}
		}
	}

	public void setLength(long length) {
		this.length = length;
	}


	/**
	 * Files.newOutputStream truncates or creates the file, so any previously recorded ids are
	 * discarded and only the current length is written. The stream stays open as dPresence for
	 * later appends. On IOException presence is still a fresh empty set, but dPresence keeps its
	 * old value.
	 */
	protected void createInfoFile(String nfo) {
		presence = new BitSet();
		try {
			DataOutputStream dos = new DataOutputStream(Files.newOutputStream(Paths.get(nfo)));
			dos.writeLong(length);
			dPresence = dos;
		} catch (IOException e) {
			logger.error("IO error creating info file", e);
		}
	}

	/**
	 * Returns false only when the file does not exist. An IOException while reading leaves an
	 * empty presence set and still returns true, so callers do not create a new info file.
	 */
	private boolean readInfoFile(String nfo) {
		try {
			File f = new File(nfo);
			if (!f.exists()) {
				return false;
			}
			DataInputStream nf = new DataInputStream(Files.newInputStream(Paths.get(nfo)));
			setLength(nf.readLong());
			// the file holds one long (the item length) followed by one int per present item
			int items = (int) ((f.length() / 4) - 2);
			// For a 20-byte file, items is 20/4 - 2 = 3, so three ids are read and their bits set.
			// The constructor argument only sizes the BitSet initially.
			presence = new BitSet(items);
			for (int i = 0; i < items; ++i) {
				presence.set(nf.readInt());
			}
			nf.close();
			dPresence =
				new DataOutputStream(Files.newOutputStream(Paths.get(nfo), StandardOpenOption.APPEND, StandardOpenOption.CREATE));
		} catch (IOException ignore) {
			presence = new BitSet();
		}
		return true;
	}

	/**
	 * Writes the object (serialized) out to hard disk.
	 *
	 * @param data the object to store.
	 * @param id the id under which to store.
	 * @throws IOException
	 */
	@Override
	public void writePersistent(Object data, CacheID id) throws IOException {
		// Zero or negative length means no item size is known yet. The first written item then
		// fixes it through getSizeEstimate, and a fresh info file records it.
		if (length <= 0) {
			setLength(getSizeEstimate(data));
			createInfoFile(dataFile.substring(0, dataFile.length() - 3) + "nfo");
		}

		if (!dataFileInitialized()) {
			initDataFile();
		}

		String ids = id.toString();
		int sep = ids.lastIndexOf('#');
		int itemID = Integer.parseInt(ids.substring(sep + 1));
		// itemID is an int but length is a long, so the product is computed in long arithmetic.
		// For example, id "vol#7" with length 1024 gives itemPos 7168.
		long itemPos = itemID * length;
		if (ArrayIO.useNativeIO) {
			writeNative(data, itemPos);
		} else {
			writeNIO(data, itemPos);
		}

		// The bit is set only after the data was written. Writing the same id twice appends it
		// twice, which readInfoFile later just sets again.
		initPresenceAndDPresence();
		if (presence == null) {
			return;
		}
		presence.set(itemID);
		if (dPresence != null) {
			dPresence.writeInt(itemID);
		}
	}


	private void initDataFile() throws FileNotFoundException {
		logger.debug("OPENING VOLUME FILE " + dataFile);
		if (!ArrayIO.useNativeIO) {
			df = new RandomAccessFile(dataFile, "rw");
		} else {
			byte[] fTerm = (dataFile + "\0").getBytes();
			// The native open is retried every 100 ms with no limit until a handle is obtained or
			// the thread is interrupted.
			do {
				nativeFileHandle = ArrayIO.openForRW(fTerm);
				if (nativeFileHandle == ArrayIO.BAD_FILE_DESCRIPTOR) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// Restores the interrupt flag before converting the interrupt into a
						// FileNotFoundException, so callers can still see it.
						Thread.currentThread().interrupt();
						throw new FileNotFoundException("interrupted while opening " + dataFile);
					}
				}
			} while (nativeFileHandle == ArrayIO.BAD_FILE_DESCRIPTOR);
		}
	}


	/**
	 * Native mode tracks the open file by descriptor and NIO mode by df, and each mode checks only
	 * its own handle.
	 */
	private boolean dataFileInitialized() {
		return ArrayIO.useNativeIO ? (nativeFileHandle != ArrayIO.BAD_FILE_DESCRIPTOR) : (df != null);
	}


	/**
	 * Closes the data file on every flush, so the next read or write reopens it through
	 * initDataFile. The presence stream is only flushed, not closed.
	 */
	@Override
	public void flush() {
		synchronized (this) {
			try {
				initPresenceAndDPresence();
				if (dPresence != null) {
					dPresence.flush();
				}
				if (ArrayIO.useNativeIO) {
					logger.debug("FLUSH, CLOSING VOLUME FILE " + dataFile);
					if (nativeFileHandle != ArrayIO.BAD_FILE_DESCRIPTOR) {
						long errorCode = ArrayIO.close(nativeFileHandle);
						nativeFileHandle = ArrayIO.BAD_FILE_DESCRIPTOR;
						if (errorCode != 0) {
							logger.error("io error flushing: " + ArrayIO.getErrorMessage(errorCode));
						}
					}
				} else if (df != null) {
					df.close();
					df = null;
				}
			} catch (IOException e) {
				logger.error("io error flushing", e);
			}
			super.flush();
		}
	}


	public abstract void writeNative(Object data, long position) throws IOException;

	public abstract void writeNIO(Object data, long position) throws IOException;

	public abstract void readNative(Object data, long position) throws IOException;

	public abstract void readNIO(Object data, long position) throws IOException;


	@Override
	public boolean persistentItemExists(CacheID id) {
		String ids = id.toString();
		int sep = ids.lastIndexOf('#');
		int itemID = Integer.parseInt(ids.substring(sep + 1));
		initPresenceAndDPresence();
		if (presence == null) {
			reOpen();
		}
		return presence == null ? false : (itemID < presence.size() ? presence.get(itemID) : false);
	}

	@Override
	public Object readPersistent(CacheID id, Object data) throws IOException {
		// A negative length means neither a stored info file nor an added or written item has
		// fixed the item size.
		if (length < 0) {
			throw new IllegalStateException();
		}
		if (!dataFileInitialized()) {
			initDataFile();
		}

		String ids = id.toString();
		int sep = ids.lastIndexOf('#');
		int itemID = Integer.parseInt(ids.substring(sep + 1));
		initPresenceAndDPresence();

		// An id that was never written yields null rather than reading whatever bytes lie at its
		// offset.
		if (presence == null || itemID >= presence.size() || !presence.get(itemID)) {
			return null;
		}

		long itemPos = itemID * length;

		if (ArrayIO.useNativeIO) {
			readNative(data, itemPos);
		} else {
			readNIO(data, itemPos);
		}
		return data;
	}


	@Override
	public void removeFromDisk(CacheItem item, boolean force) {
		String ids = item.getID().toString();
		int sep = ids.lastIndexOf('#');
		int itemID = Integer.parseInt(ids.substring(sep + 1));
		dataCache.getOnDisk().removeFromList(item);
		synchronized (this) {
			initPresenceAndDPresence();
			if (presence != null && itemID < presence.size()) {
				presence.clear(itemID);
			}
			if (presence == null || presence.cardinality() == 0) {
				// all areas removed, total deletion
				try {
					logger.debug("ALL REMOVED, CLOSING VOLUME FILE " + dataFile);
					if (df != null) {
						df.close();
						df = null;
					}
					if (dPresence != null) {
						dPresence.close();
					}
					if (nativeFileHandle != ArrayIO.BAD_FILE_DESCRIPTOR) {
						long errorCode = ArrayIO.close(nativeFileHandle);
						nativeFileHandle = ArrayIO.BAD_FILE_DESCRIPTOR;
						if (errorCode != 0) {
							logger.error("IO error removing item from disk: " + ArrayIO.getErrorMessage(errorCode));
						}
					}
				} catch (IOException e) {
					logger.error("IO error removing item from disk", e);
				}
				dataCache.getOnDisk().setDeleteOccured();
				presence = null;
				prescenceInitialzed = false;
			}

		}
	}


	@Override
	public long getSizeEstimate(Object data) {
		return length;
	}

	@Override
	public void addPersistent(Object object, CacheID id, int priority) {
		if (length < 0) {
			setLength(getSizeEstimate(object));
			createInfoFile(dataFile.substring(0, dataFile.length() - 3) + "nfo");
		}
		super.addPersistent(object, id, priority);
	}


	/**
	 * reads an item from the input.
	 * @param in
	 * @param size
	 * @return the item read
	 * @throws IOException
	 */
	public abstract Object readItem(InputStream in, long size) throws IOException;

	public abstract void writeItem(DataOutputStream out, Object data) throws IOException;


	@Override
	public String getPersistentLocation(CacheID id) {
		return dataFile;
	}

	/**
	 * The flag is volatile so the unlocked first check sees the value set inside the lock. It is
	 * set even when no info file could be read or created, which leaves presence null until
	 * removeFromDisk resets the flag.
	 */
	private void initPresenceAndDPresence() {
		if (!prescenceInitialzed) {
			synchronized (this) {
				if (!prescenceInitialzed) {
					String nfo = dataCache.getParameters().getLocation() + File.separatorChar + commonFile + ".nfo";
					if (!readInfoFile(nfo)) {
						if (length >= 0) {
							createInfoFile(nfo);
						}
					}
					prescenceInitialzed = true;
				}
			}
		}
	}

	protected BitSet getPresence() {
		initPresenceAndDPresence();
		return presence;
	}

	protected DataOutputStream getDPresence() {
		initPresenceAndDPresence();
		return dPresence;
	}

}
