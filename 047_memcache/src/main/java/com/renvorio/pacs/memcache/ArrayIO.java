/*
 * Bridges to a native I/O library that reads and writes primitive arrays to files, and decides
 * once, when the class loads, whether that library is used. The static initializer sets
 * useNativeIO, which callers such as BlockedFileGroup check to choose between the native calls and
 * Java NIO. The native methods work either on a whole file named by a byte array or on an open
 * descriptor from openForRW or openForWriting, with an element count and a file offset.
 */
package com.renvorio.pacs.memcache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArrayIO {

	private static final Logger LOGGER = LoggerFactory.getLogger(ArrayIO.class);

	public static final boolean useNativeIO;
	static {
		boolean isNativeIOLoaded = false;
		boolean fromEclipse = System.getProperty("eclipse.application") != null;
		// Outside Eclipse the load is always attempted and the other two checks are never
		// evaluated. Inside Eclipse it is attempted only when CacheParameters.useNativeDll() is
		// true and the cache.nio property is not true.
		if (!fromEclipse || (CacheParameters.useNativeDll() && !useNIO())) {
			try {
				System.loadLibrary("nativeio");
				isNativeIOLoaded = true;
			} catch (final Throwable t) {
				LOGGER.error("nativeio DLL Load failed, not using native IO");
			}
		}
		useNativeIO = isNativeIOLoaded;
		if (LOGGER.isDebugEnabled()) {
			if (useNativeIO) {
				LOGGER.debug("Using native dll for I/O");
			} else {
				LOGGER.debug("Using NIO for I/O");
			}
		}
	}


	public static final long BLOCK_THRESHOLD = 4 * 1024 * 1024; // 4M
	public static final int BLOCK_SIZE = 2 * 1024 * 1024; // 2M

	public static final String INCOMPLETE_FILE_EXTENSION = ".part";

	/**
	 * openForRW returns this sentinel on failure, and BlockedFileGroup also stores it to mark that
	 * no native handle is open.
	 */
	public static final long BAD_FILE_DESCRIPTOR = -1;

	/**
	 * interface declarations for native parts
	 */

	/** configuration; not synchronized with file access functions */
	public static native void useBufferedIO(boolean enable);

	/** simple file I/O - native */
	public native static long writeByteArray(byte[] data, byte[] filename);

	public native static long readByteArray(byte[] data, byte[] filename);

	public native static long writeShortArray(short[] data, byte[] filename);

	public native static long openForWriting(byte[] filename);

	public native static long close(long fileDescriptor);

	public native static long appendShortArray(short[] data,
		int nElements,
		int principalElementSize,
		long fileDescriptor);

	public native static long appendByteArray(byte[] data, int nElements, int principalElementSize, long fileDescriptor);

	public native static long readShortArray(short[] data, byte[] filename);

	public native static long appendFloatArray(float[] data, int nElements, int principalElementSize, long fileDescriptor);

	public native static long appendDoubleArray(double[] data, int nElements, int principalElementSize, long fileDescriptor);

	public native static long writeIntArray(int[] data, byte[] filename);

	public native static long readIntArray(int[] data, byte[] filename);

	public native static long writeFloatArray(float[] data, byte[] filename);

	public native static long readFloatArray(float[] data, byte[] filename);

	public native static long writeDoubleArray(double[] data, byte[] filename);

	public native static long readDoubleArray(double[] data, byte[] filename);

	/**
	 * BlockedFileGroup passes the path as default-charset bytes ending in a NUL and retries while
	 * this returns BAD_FILE_DESCRIPTOR.
	 */
	public native static long openForRW(byte[] filename);


	public native static long readShortArray(short[] data,
		long fileDescriptor,
		int nElements,
		int principalElementSize,
		long offset);

	public native static long writeShortArray(short[] data,
		long fileDescriptor,
		int nElements,
		int principalElementSize,
		long offset);

	public native static long readByteArray(byte[] data,
		long fileDescriptor,
		int nElements,
		int principalElementSize,
		long offset);

	public native static long writeByteArray(byte[] data,
		long fileDescriptor,
		int nElements,
		int principalElementSize,
		long offset);

	/**
	 * Turns a nonzero result of close into a text for logging.
	 */
	public native static String getErrorMessage(long errorCode);


	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case, so an absent property
	 * or any other text means false.
	 */
	private static boolean useNIO() {
		String useNIO_S = System.getProperty("cache.nio");
		boolean useNIO = false;
		if (null != useNIO_S) {
			try {
				useNIO = Boolean.parseBoolean(useNIO_S);
			} catch (Exception e) {
				LOGGER.error("Parsing cache.nio property failed", e);
			}
		}
		return useNIO;
	}


	private static void log(Object message) {
		LOGGER.info("ArrayIO: " + message);
	}

}
