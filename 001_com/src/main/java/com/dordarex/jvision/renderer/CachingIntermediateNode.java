/*
 * An intermediate renderer node that keeps its last produced pixel buffer and regenerates it only
 * when the requested geometry no longer matches or the node has been invalidated. getRaw picks an
 * int, short or byte buffer from typeHint. It returns the old buffer to the shared cache,
 * allocates a new one, records its geometry, has the subclass fill it, and then refreshes the
 * image state. paint always asks for 32-bit content and copies it row by row into the target
 * image.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;

abstract class CachingIntermediateNode extends IntermediateNode {

	/**
	 * Holds a byte[], short[] or int[] obtained from cache, or null. It is returned to cache when
	 * discarded, replaced or finalized.
	 */
	protected Object cachedRaw;

	public CachingIntermediateNode() {
	}

	@Override
	public CachingIntermediateNode clone() {
		CachingIntermediateNode clone = (CachingIntermediateNode) super.clone();
		// Without this reset the clone would share the array, and freeing it from either object
		// would hand back memory the other still uses.
		clone.cachedRaw = null;
		return clone;
	}

	@Override
	protected void finalize() throws Throwable {
		// Returns the buffer to the cache if the node is collected while still holding one.
		discardCache();
		super.finalize();
	}

	private void readCacheB(boolean reqPreview, int reqWidth, int reqHeight, int iofs, int iline, int size) {
		// Allocates only when no buffer is held. getRaw discards first, so each regeneration gets
		// a buffer of the newly requested size.
		if (cachedRaw == null) {
			cachedRaw = cache.allocBytes(size);
			setCacheGeometry(reqPreview, reqWidth, reqHeight, iofs, iline, size);
		}
	}

	private void readCacheS(boolean reqPreview, int reqWidth, int reqHeight, int iofs, int iline, int size) {
		if (cachedRaw == null) {
			cachedRaw = cache.allocShorts(size);
			setCacheGeometry(reqPreview, reqWidth, reqHeight, iofs, iline, size);
		}
	}

	private void readCacheI(boolean reqPreview, int reqWidth, int reqHeight, int iofs, int iline, int size) {
		if (cachedRaw == null) {
			cachedRaw = cache.allocInts(size);
			setCacheGeometry(reqPreview, reqWidth, reqHeight, iofs, iline, size);
		}
	}

	private void discardCache() {
		if (cachedRaw != null) {
			if (cachedRaw instanceof byte[])
				cache.free((byte[]) cachedRaw);
			else if (cachedRaw instanceof short[])
				cache.free((short[]) cachedRaw);
			else if (cachedRaw instanceof int[])
				cache.free((int[]) cachedRaw);
			cachedRaw = null;
			// Dropping the buffer also marks the node invalid, so the next getRaw produces content
			// again.
			invalidate();
		}
	}

	@Override
	public boolean isCacheGeometryValid(boolean reqPreview, int reqWidth, int reqHeight, int iofs, int iline, int size) {
		// With no buffer held, the recorded geometry cannot count as valid.
		if (cachedRaw == null)
			return false;
		return super.isCacheGeometryValid(reqPreview, reqWidth, reqHeight, iofs, iline, size);
	}

	@Override
	public void setRawBuffer(Object o) {
		super.setRawBuffer(o);
		// The old buffer is freed only if it is a different object, so installing the buffer
		// already held does not release it.
		if (cachedRaw != null && cachedRaw != o) {
			if (cachedRaw instanceof byte[])
				cache.free((byte[]) cachedRaw);
			else if (cachedRaw instanceof short[])
				cache.free((short[]) cachedRaw);
			else if (cachedRaw instanceof int[])
				cache.free((int[]) cachedRaw);
		}
		cachedRaw = o;
	}

	protected abstract void produceRGBContent(int[] raw, int width, int height, int iofs, int iline, int size,
			boolean preview);

	protected abstract void produce8Content(byte[] raw, int width, int height, int iofs, int iline, int size,
			boolean preview);

	protected abstract void produce16Content(short[] raw, int width, int height, int iofs, int iline, int size,
			boolean preview);

	// typeHint 0: 32 bit RGB, 2: 16 bit, anything else: 8 bit
	@Override
	public Object getRaw(int width, int height, int iofs, int iline, int size, int typeHint, boolean preview) {
		// For example, typeHint 0 yields an int[] and typeHint 2 a short[], while 1, 3 or any
		// other value yields a byte[].
		if (typeHint == 0) {
			// The steps run in order: the old buffer is released before the new one is allocated,
			// and the pixels are produced before updateImageState so the state reflects the new
			// content.
			if (!isCacheGeometryValid(preview, width, height, iofs, iline, size) || isInvalid()) {
				discardCache();
				readCacheI(preview, width, height, iofs, iline, size);
				produceRGBContent((int[]) cachedRaw, width, height, iofs, iline, size, preview);
				updateImageState();
			}
			// The node is marked valid on a cache hit as well as after regeneration.
			setValid();
			return cachedRaw;
		} else if (typeHint == 2) {
			if (!isCacheGeometryValid(preview, width, height, iofs, iline, size) || isInvalid()) {
				discardCache();
				readCacheS(preview, width, height, iofs, iline, size);
				produce16Content((short[]) cachedRaw, width, height, iofs, iline, size, preview);
				updateImageState();
			}
			setValid();
			return cachedRaw;
		} else {
			if (!isCacheGeometryValid(preview, width, height, iofs, iline, size) || isInvalid()) {
				discardCache();
				readCacheB(preview, width, height, iofs, iline, size);
				produce8Content((byte[]) cachedRaw, width, height, iofs, iline, size, preview);
				updateImageState();
			}
			setValid();
			return cachedRaw;
		}
	}

	@Override
	public void paint(RGBBufferedImageHolder bih, int w, int h, int iofs, int iline, boolean preview) {
		// Requests a tightly packed w*h buffer (offset 0, stride w). Each row is copied to iofs +
		// i*iline in the target. For example, with w=4 and iline=10, row 2 goes from res[8] to
		// bih.data[iofs+20].
		int[] res = (int[]) getRaw(w, h, 0, w, w * h, 0, preview);
		for (int i = 0; i < h; i++)
			System.arraycopy(res, i * w, bih.data, iofs + (i * iline), w);
		// The invalid flag is cleared directly, although getRaw has already called setValid.
		invalid = false;
	}
}
