package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.util.OverlayUtils;
import com.renvorio.pacs.logging.ALogger;

import java.util.Arrays;

/**
 * A holder for bitmap overlay data. Instances of this class lazily extract the specific overlay 
 * data from a {@link ByteArrayContainer}.
 */
public class BitmapOverlayHolder implements AutoCloseable {
	
	private CacheID id;
	private int offset;
	private int length;

	private byte[] data;
	
	BitmapOverlayHolder(CacheID id, int offset, int length) {
		this.id = id;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * Wraps bytes that are already in memory; the cache is never consulted, so id stays null.
	 */
	BitmapOverlayHolder(byte[] data) {
		this.data = data;
		offset = 0;
		length = data.length;
	}
	
	synchronized boolean isValid() {
		return id != null || data != null;
	}
	
	/**
	 * Returns the data of the packed bits overlay. Subsequent calls will not lead to repeated 
	 * reads from the cache since the intermediate result is kept. When the overlay is not required 
	 * anymore, use {@link #close()} to release associated resources.
	 *   
	 * @return the packed bits
	 */
	public synchronized byte[] toBytes() {
		if(data == null) {
			ByteArrayContainer container = OverlayUtils.getBitmapOverlay(id);
			try {
				if(isArrayPart()) {
					// A range past the end of the container is logged and yields an empty array
					// rather than an exception.
					if(container.length < (offset + length)) {
						ALogger.getLogger(this.getClass()).error("Overlay data not large enough " +
								"(expected: "+ (offset + length) + " or larger; " + 
								"was: " + container.length + ")");
						data = new byte[0];
					} else {
						data = Arrays.copyOfRange(container.data, container.offset + offset, container.offset + offset + length);
					}					
				} else {
					data = Arrays.copyOfRange(container.data, container.offset, container.offset + container.length);
				}
			} finally {
				// The cache reference taken by getBitmapOverlay is released even when copying
				// fails.
				DataCacheProviderFactory.getPersistentCache().releaseReference(id);
			}
		}
		return data;
	}

	/**
	 * Releases resources associated with this instance, namely the array with the intermediate
	 * result.
	 */
	@Override
	public synchronized void close() {
		// After close, the next toBytes call with an id reads the cache again; a holder built from
		// an array then returns null.
		if(data != null) {
			data = null;
		}
	}

	private boolean isArrayPart() {
		return offset >= 0 && length >= 0;
	}
}
