/*
 * Draws one frame of an overlay kept in the persistent cache under a CacheID, fetching the bitmap
 * on every render instead of holding it. Both render paths fetch the container through
 * OverlayUtils and let BitmapOverlayShrink produce each row as padded bytes for the shared
 * run-length renderers. Each path releases the cache reference in a finally block. toPackedBits
 * fetches nothing at once; it returns a holder that copies this frame's byte range on its first
 * toBytes call.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.overlay.BitmapOverlayShrink;
import com.renvorio.pacs.data.shared.util.OverlayUtils;

import java.awt.Graphics;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.util.Arrays;

public class StringOverlayData implements IOverlayData {

	private final CacheID id;
	private final int width;
	private final int height;
	/**
	 * Zero-based frame within the cached overlay; the three-argument constructor uses frame 0.
	 */
	private final int frameIndex;

	public StringOverlayData(CacheID id, int width, int height) {
		this(id, width, height, 0);
	}

	public StringOverlayData(CacheID id, int width, int height, int frameIndex) {
		this.id = id;
		this.width = width;
		this.height = height;
		this.frameIndex = frameIndex;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void renderTo(int oX, int oY, Graphics g) {
		BitmapOverlayShrink bos = new BitmapOverlayShrink(height, width, new int[] { 0, 0 });
		GraphicsOverlayRenderer renderer = new GraphicsOverlayRenderer(oX, oY, g);
		try {
			ByteArrayContainer data = OverlayUtils.getBitmapOverlay(id);
			// This path reads the array from index zero, so a container with a nonzero offset is
			// rejected here. The finally block still releases the reference.
			if (data.offset != 0) {
				throw new UnsupportedOperationException();
			}
			for (int h = 0; h < height; h++) {
				byte[] line = bos.getPaddedLine(data.data, frameIndex, h, width, height);
				renderer.drawLine(line, width);
			}
		} finally {
			DataCacheProviderFactory.getPersistentCache().releaseReference(id);
		}
	}

	@Override
	public void renderTo(int oX, int oY, Object db, int lineWidth, int fill) {
		AbstractOverlayRenderer renderer = null;
		if (db instanceof DataBufferByte)
			renderer = new ByteOverlayRenderer(oX, oY, ((DataBufferByte) db).getData(), lineWidth, (byte) fill);
		if (db instanceof DataBufferShort)
			renderer = new ShortOverlayRenderer(oX, oY, ((DataBufferShort) db).getData(), lineWidth, (short) fill);
		if (db instanceof DataBufferUShort)
			renderer = new ShortOverlayRenderer(oX, oY, ((DataBufferUShort) db).getData(), lineWidth, (short) fill);
		if (db instanceof DataBufferInt)
			renderer = new IntOverlayRenderer(oX, oY, ((DataBufferInt) db).getData(), lineWidth, fill);
		if (db instanceof byte[])
			renderer = new ByteOverlayRenderer(oX, oY, (byte[]) db, lineWidth, (byte) fill);
		if (db instanceof short[])
			renderer = new ShortOverlayRenderer(oX, oY, (short[]) db, lineWidth, (short) fill);
		if (db instanceof int[])
			renderer = new IntOverlayRenderer(oX, oY, (int[]) db, lineWidth, fill);

		// With an unsupported target nothing is drawn, and the cache is neither fetched nor
		// released.
		if (renderer != null) {
			try {
				ByteArrayContainer data = OverlayUtils.getBitmapOverlay(id);
				// getPaddedLine reads from index zero, so a nonzero container offset is copied
				// out first. Rows starting mid-byte are realigned by getPaddedLine.
				byte[] bits = data.offset == 0 ? data.data : Arrays.copyOfRange(data.data, data.offset, data.data.length);
				BitmapOverlayShrink bos = new BitmapOverlayShrink(height, width, new int[] { 0, 0 });
				for (int h = 0; h < height; h++) {
					byte[] line = bos.getPaddedLine(bits, frameIndex, h, width, height);
					renderer.drawLine(line, width);
				}
			} finally {
				DataCacheProviderFactory.getPersistentCache().releaseReference(id);
			}
		}
	}

	/**
	 * Bytes per frame when frames are stored back to back, each rounded up to a whole byte: a 10
	 * by 5 overlay has 50 bits, so (50+7)>>3 = 7.
	 */
	private int getFrameSize() {
		return (width * height + 7) >> 3; // ceil(width * height / 8)
	}

	@Override
	public BitmapOverlayHolder toPackedBits() {
		int size = getFrameSize();
		// Frame 3 of that 10 by 5 overlay starts at 7*3 = 21 bytes. If the container holds fewer
		// than offset plus size bytes, BitmapOverlayHolder logs an error and yields an empty
		// array.
		int offset = size * frameIndex;
		return new BitmapOverlayHolder(id, offset, size);
	}
}
