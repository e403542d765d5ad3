package com.renvorio.pacs.memcache;

import com.renvorio.pacs.cache.CacheID;

import java.io.File;
import java.io.IOException;

/**
 * An abstract class for a cache managment group where every object is
 * represented by a file.
 * Subclasses implement the native and the Java IO read and write functions,
 * which can use the native helper functions of this class.
 */
public abstract class DistinctFileGroup extends CachedObjectGroup
{
	/**
	 * Size of each object in this group, checked against the cache parameters before allocation.
	 */
	protected long length;

	/**
	 * Creates a new managment group. Its size must have been specified.
	 * @param length the size of this group.
	 * @param dataCache the data cache to which this group belongs.
	 */
	public DistinctFileGroup (long length, DataCache dataCache)
	{
		// The second argument is passed unchanged to the parent group constructor.
		super(dataCache, true);
		this.length = length;
	}
	
	/**
	 * Return whether there is enough space to allocate objects of this
	 * group's size.
	 */
	public boolean isAllocationAllowed()
	{
		return dataCache.getParameters().isAllocationAllowed(length);
	}
	
	/**
	 * Writes the data value to disk. The data is first written to a
	 * ".part" file which is renamed afterwards.
	 */
	public void writePersistent (Object data, CacheID id) throws IOException
	{
		// The item's file is the cache location joined with the id's string form, the same path
		// that readPersistent, persistentItemExists and getPersistentLocation build.
		String fileName = dataCache.getParameters().getLocation() + File.separatorChar + id;
		// Delete old entry:
		File completeFile = new File (fileName);
		// The old file is deleted first so that a failed write leaves no stale complete file
		// behind. Only the .part file can exist while writing.
		completeFile.delete ();
		File incompleteFile = new File (fileName + ".part");
		// The native or Java IO path is chosen once per call from the global ArrayIO switch. The
		// read side uses the same switch, so both paths must produce the same file format.
		if (ArrayIO.useNativeIO)
			writeNative (data, incompleteFile.getAbsolutePath());
		else
			// Use Java-IO
			writeNIO(data, incompleteFile.getAbsolutePath());
		// Rename the .part file to the final name:
		incompleteFile.renameTo(completeFile);
	}
	
	/**
	 * Reads a cache item from disk. This is the counterpart of
	 * {@link #writePersistent(Object, CacheID)}:
	 * A group implementation should be able to read whatever it writes.
	 */
	public Object readPersistent (CacheID id, Object data) throws IOException
	{
		// Reads straight from the final name. A .part file left by an unfinished write is never
		// read.
		String fileName = dataCache.getParameters().getLocation() + File.separatorChar + id;
		if (ArrayIO.useNativeIO)
			readNative (data, fileName);
		else
			readNIO (data, fileName);
		// The caller's object is filled in place and returned. No new object is created here.
		return data;
	}

	/**
	 * Signalizes the cache whether there is data for a given ID in the
	 * persistent store.
	 */
	public boolean persistentItemExists (CacheID id)
	{
		// Only the complete file counts as existing. A leftover .part file does not.
		return new File (dataCache.getParameters().getLocation() + File.separatorChar + id).exists();
	}
	
	/**
	 * The method which is called when an item shall be removed even from disk.
	 * Delegates to the data cache's on-disk store.
	 */
	public void removeFromDisk (CacheItem item, boolean forceDeletion)
	{
		dataCache.getOnDisk().deleteItem (item, forceDeletion);
	}

	/**
	 * Reads data from a file using standard Java IO.
	 * @param data the object to read into
	 * @param fileName The fileName to read from
	 * @throws IOException
	 */
	public abstract void readNIO(Object data, String fileName) throws IOException;
	/**
	 * Reads data from a file using some native function.
	 * @param data the object to read into
	 * @param fileName The fileName to read from
	 * @throws IOException
	 */
	public abstract void readNative(Object data, String fileName) throws IOException;
	/**
	 * Writes data to a disk file using standard Java IO.
	 * @param data the data to write
	 * @param fileName The filename to write to
	 */
	public abstract void writeNIO(Object data, String fileName) throws IOException;
	/**
	 * Writes data to a disk file using some native function.
	 * @param data the data to write
	 * @param fileName The filename to write to
	 */
	public abstract void writeNative(Object data, String fileName) throws IOException;
	
	/**
	 * Helper function for writing byte data to disk with native IO.
	 * Large arrays are written in chunks. The parent folder is created
	 * if the first attempt fails.
	 */
	public void writeNativeBytes (byte[] data, String fileName) throws IOException
	{
		// The native layer takes a NUL-terminated byte path. The platform default charset is used,
		// so non-ASCII paths depend on it.
		byte[] fTerm = (fileName + '\0').getBytes();
		// Arrays under 4 MiB, as estimated, go out in one native call. Larger ones are written in
		// chunks of 2097152 elements.
		if (getSizeEstimate (data) < 0x400000)
		{
			// Any nonzero result is taken to mean the folder may be missing. The folder is created
			// and the write is retried exactly once.
			if (ArrayIO.writeByteArray (data, fTerm) != 0)
			{
				// Try creating the folder:
				String pth = fileName.substring(0, fileName.lastIndexOf (File.separatorChar));
				// lastIndexOf returns -1 when the name has no separator, and substring then
				// throws. Callers must always pass a path that contains a folder.
				new File (pth).mkdirs();
				// Try writing again:
				long errorCode = ArrayIO.writeByteArray (data, fTerm);
				if (errorCode != 0)
				{
					// The partial file is removed before throwing, so a failed write leaves
					// nothing behind.
					new File (fileName).delete();
					throw new IOException (fileName + ":" + ArrayIO.getErrorMessage(errorCode));
				}
			}
		}
		else
		{
			// begin large object handling:
			long file = ArrayIO.openForWriting(fTerm);
			// -1 is the invalid-handle value of openForWriting. Creating the folder is tried once,
			// just as in the small-array path.
			if (file == -1)
			{
				String pth = fileName.substring(0, fileName.lastIndexOf (File.separatorChar));
				new File (pth).mkdirs();
				file = ArrayIO.openForWriting(fTerm);
			}
			if (file == -1)
				throw new IOException ("Invalid file handle");
			int ofs = 0;
			// Full chunks of 2097152 bytes are written first. For example, 5000000 bytes give two
			// full chunks and then a tail of 805696 bytes.
			for (; ofs + 2097152 <= data.length; ofs+=2097152)
			{
				long errorCode = ArrayIO.appendByteArray (data, ofs, 2097152, file);
				if (errorCode != 0)
					throw new IOException (ArrayIO.getErrorMessage(errorCode));
				// Yields between chunks so that other threads can run during a long write.
				Thread.yield();
			}
			// Writes the remaining tail. It is skipped when the length is an exact multiple of the
			// chunk size.
			if (ofs < data.length)
			{
				long errorCode = ArrayIO.appendByteArray (data, ofs, data.length - ofs, file);
				if (errorCode != 0)
					throw new IOException (ArrayIO.getErrorMessage(errorCode));
			}
			// Close errors are reported too, because data may only be flushed on close.
			long errorCode = ArrayIO.close(file);
			if (errorCode != 0)
				throw new IOException (ArrayIO.getErrorMessage(errorCode));
 
		}
	}

	/**
	 * Helper function for reading byte data from disk with native IO.
	 */
	public void readNativeBytes (byte[] data, String fileName) throws IOException
	{
		// The array must already have the length to read. The native call fills it in place.
		long errorCode = ArrayIO.readByteArray (data, (fileName + '\0').getBytes());
		if (errorCode != 0)
			throw new IOException (ArrayIO.getErrorMessage(errorCode));
	}
	
	/**
	 * Helper function for writing int data to disk with native IO.
	 * The parent folder is created if the first attempt fails.
	 */
	public void writeNativeInts (int[] data, String fileName) throws IOException
	{
		// Int arrays are always written in a single native call, whatever their size. There is no
		// chunked path.
		byte[] fTerm = (fileName + '\0').getBytes();
		if (ArrayIO.writeIntArray (data, fTerm) != 0)
		{
			// Try creating the folder:
			String pth = fileName.substring(0, fileName.lastIndexOf (File.separatorChar));
			new File (pth).mkdirs();
			// Try writing again:
			long errorCode = ArrayIO.writeIntArray (data, fTerm);
			if (errorCode != 0)
			{
				new File (fileName).delete();
				throw new IOException (ArrayIO.getErrorMessage(errorCode));
			}
		}
	}

	/**
	 * Helper function for reading int data from disk with native IO.
	 */
	public void readNativeInts (int[] data, String fileName) throws IOException
	{
		long errorCode = ArrayIO.readIntArray (data, (fileName + '\0').getBytes());
		if (errorCode != 0)
			throw new IOException (ArrayIO.getErrorMessage(errorCode) + " at " + fileName);
	}
	
	/**
	 * Helper function for writing short data to disk with native IO.
	 * Large arrays are written in chunks. The parent folder is created
	 * if the first attempt fails.
	 */
	public void writeNativeShorts (short[] data, String fileName) throws IOException
	{
		byte[] fTerm = (fileName + '\0').getBytes();
		// Same 4 MiB threshold as for bytes. Each chunk here holds 2097152 shorts.
		if (getSizeEstimate (data) < 0x400000)
		{
			if (ArrayIO.writeShortArray (data, fTerm) != 0)
			{
				// Try creating the folder:
				String pth = fileName.substring(0, fileName.lastIndexOf (File.separatorChar));
				new File (pth).mkdirs();
				// Try writing again:
				long errorCode = ArrayIO.writeShortArray (data, fTerm);
				if (errorCode != 0)
				{
					new File (fileName).delete();
					throw new IOException (ArrayIO.getErrorMessage(errorCode));
				}
			}
		}
		else
		{
			// begin large object handling:
			long file = ArrayIO.openForWriting(fTerm);
			if (file == -1)
			{
				String pth = fileName.substring(0, fileName.lastIndexOf (File.separatorChar));
				new File (pth).mkdirs();
				file = ArrayIO.openForWriting(fTerm);
			}
			// Same flow as the other writers, with the handle check inverted.
			if (file != -1)
			{
				int ofs = 0;
				for (; ofs + 2097152 <= data.length; ofs+=2097152)
				{
					long errorCode = ArrayIO.appendShortArray (data, ofs, 2097152, file);
					if (errorCode != 0)
						throw new IOException (ArrayIO.getErrorMessage(errorCode));
					Thread.yield();
				}
				if (ofs < data.length)
				{
					long errorCode = ArrayIO.appendShortArray (data, ofs, data.length - ofs, file);
					if (errorCode != 0)
						throw new IOException (ArrayIO.getErrorMessage(errorCode));
				}
				long errorCode = ArrayIO.close(file);
				if (errorCode != 0)
					throw new IOException (ArrayIO.getErrorMessage(errorCode));
			}
			else
				throw new IOException ("Invalid file handle");
		}
	}

	/**
	 * Helper function for reading short/char data from disk with native IO.
	 */
	public void readNativeShorts (short[] data, String fileName) throws IOException
	{
		long errorCode = ArrayIO.readShortArray (data, (fileName + '\0').getBytes());
		if (errorCode != 0)
			throw new IOException (ArrayIO.getErrorMessage(errorCode));
	}

	/**
	 * Helper function for writing floating point data to disk with native IO.
	 * Large arrays are written in chunks. The parent folder is created
	 * if the first attempt fails.
	 */
	public void writeNativeFloats (float[] data, String fileName) throws IOException
	{
		byte[] fTerm = (fileName + '\0').getBytes();
		// This threshold uses <=, unlike the other writers, so an estimate of exactly 0x400000
		// still takes the single-call path.
		if (getSizeEstimate (data) <= 0x400000)
		{
			if (ArrayIO.writeFloatArray (data, fTerm) != 0)
			{
				// Try creating the folder:
				String pth = fileName.substring(0, fileName.lastIndexOf (File.separatorChar));
				new File (pth).mkdirs();
				// Try writing again:
				long errorCode = ArrayIO.writeFloatArray (data, fTerm);
				if (errorCode != 0)
				{
					new File (fileName).delete();
					throw new IOException (ArrayIO.getErrorMessage(errorCode));
				}
			}
		}
		else
		{
			// begin large object handling:
			long file = ArrayIO.openForWriting(fTerm);
			if (file == -1)
			{
				String pth = fileName.substring(0, fileName.lastIndexOf (File.separatorChar));
				new File (pth).mkdirs();
				file = ArrayIO.openForWriting(fTerm);
			}
			if (file == -1)
				throw new IOException ("Invalid file handle");
			int ofs = 0;
			for (; ofs + 2097152 <= data.length; ofs+=2097152)
			{
				long errorCode = ArrayIO.appendFloatArray (data, ofs, 2097152, file);
				if (errorCode != 0)
					throw new IOException (ArrayIO.getErrorMessage(errorCode));
				Thread.yield();
			}
			if (ofs < data.length)
			{
				long errorCode = ArrayIO.appendFloatArray (data, ofs, data.length - ofs, file);
				if (errorCode != 0)
					throw new IOException (ArrayIO.getErrorMessage(errorCode));
			}
			long errorCode = ArrayIO.close(file);
			if (errorCode != 0)
				throw new IOException (ArrayIO.getErrorMessage(errorCode));
 
		}
	}

	/**
	 * Helper function for reading floating point data from disk with native IO.
	 */
	public void readNativeFloats (float[] data, String fileName) throws IOException
	{
		long errorCode = ArrayIO.readFloatArray (data, (fileName + '\0').getBytes());
		if (errorCode != 0)
			throw new IOException (ArrayIO.getErrorMessage(errorCode));
	}
	
	/**
	 * Helper function for writing double data to disk with native IO.
	 * Large arrays are written in chunks. The parent folder is created
	 * if the first attempt fails.
	 */
	public void writeNativeDoubles (double[] data, String fileName) throws IOException
	{
		byte[] fTerm = (fileName + '\0').getBytes();
		// Same threshold as for bytes. A chunk of 2097152 doubles is 16 MiB.
		if (getSizeEstimate (data) < 0x400000)
		{
			if (ArrayIO.writeDoubleArray (data, fTerm) != 0)
			{
				// Try creating the folder:
				String pth = fileName.substring(0, fileName.lastIndexOf (File.separatorChar));
				new File (pth).mkdirs();
				// Try writing again:
				long errorCode = ArrayIO.writeDoubleArray (data, fTerm);
				if (errorCode != 0)
				{
					new File (fileName).delete();
					throw new IOException (ArrayIO.getErrorMessage(errorCode));
				}
			}
		}
		else
		{	// begin large object handling:
			long file = ArrayIO.openForWriting(fTerm);
			if (file == -1)
			{
				String pth = fileName.substring(0, fileName.lastIndexOf (File.separatorChar));
				new File (pth).mkdirs();
				file = ArrayIO.openForWriting(fTerm);
			}
			if (file == -1)
				throw new IOException ("Invalid file handle");
			int ofs = 0;
			for (; ofs + 2097152 <= data.length; ofs+=2097152)
			{
				long errorCode = ArrayIO.appendDoubleArray (data, ofs, 2097152, file);
				if (errorCode != 0)
					throw new IOException (ArrayIO.getErrorMessage(errorCode));
				Thread.yield();
			}
			if (ofs < data.length)
			{
				long errorCode = ArrayIO.appendDoubleArray (data, ofs, data.length - ofs, file);
				if (errorCode != 0)
					throw new IOException (ArrayIO.getErrorMessage(errorCode));
			}
			long errorCode = ArrayIO.close(file);
			if (errorCode != 0)
				throw new IOException (ArrayIO.getErrorMessage(errorCode));
		}
	}

	/**
	 * Helper function for reading double data from disk with native IO.
	 */
	public void readNativeDoubles (double[] data, String fileName) throws IOException
	{
		long errorCode = ArrayIO.readDoubleArray (data, (fileName + '\0').getBytes());
		if (errorCode != 0)
			throw new IOException (ArrayIO.getErrorMessage(errorCode));
	}
	
	/**
	 * Returns the file path under which the item with the given id is stored.
	 */
	public String getPersistentLocation (CacheID id)
	{
		// Must match the path built in writePersistent and readPersistent.
		return dataCache.getParameters().getLocation() + File.separatorChar + id;
	}
}
