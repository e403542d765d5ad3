/*
 * Cache group that allocates BufferedImageBuffers of one width, height and type; all four file
 * read and write methods throw, so its buffers are held only in memory.
 */
package com.renvorio.pacs.impaxee.cache;

import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.DistinctFileGroup;

import java.io.IOException;

public class BufferedImageBufferGroup extends DistinctFileGroup {

	private final int width, height, type;

	public BufferedImageBufferGroup(DataCache c, int width, int height, int type) {
		// The long cast keeps the pixel count from overflowing int before it reaches the
		// superclass.
		super((long) width * height, c);
		this.width = width;
		this.height = height;
		this.type = type;
	}

	@Override
	public void readNIO(Object data, String fileName) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void readNative(Object data, String fileName) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeNIO(Object data, String fileName) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeNative(Object data, String fileName) throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * On OutOfMemoryError it passes width*height*6 (1572864 for 512x512) to ensureFreeMemory and
	 * retries, then calls ensureFreeMemory(-1) for a last try whose error propagates.
	 */
	@Override
	public Object allocateNew() {
		try {
			return new BufferedImageBuffer(width, height, type);
		} catch (OutOfMemoryError e) {
			dataCache.ensureFreeMemory(1L * width * height * 6);
			try {
				return new BufferedImageBuffer(width, height, type);
			} catch (OutOfMemoryError e2) {
				dataCache.ensureFreeMemory(-1);
				return new BufferedImageBuffer(width, height, type);
			}
		}
	}

	/**
	 * Leaves the pixels untouched.
	 */
	@Override
	public void clear(Object object) {
	}

	@Override
	public long getSizeEstimate(Object data) {
		return 1L * width * height * 4;
	}

}
