package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import com.renvorio.pacs.data.shared.BitReader;

import java.awt.Graphics;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;

/**
 * Rows follow each other with no padding, so a row may start mid-byte; offset is passed to
 * BitReader as the start position.
 */
class PackedOverlayData implements IOverlayData {
	// bit left byte aligned
	private final byte[] data;
	private final int width;
	private final int height;
	private final int offset;


	/**
	 * Constructs a packed OverlayData with bit data and a dimension of width
	 * and height.
	 * 
	 * @param data
	 *            packed bits
	 * @param offset
	 *            offset in packed data
	 * @param width
	 *            overlay width
	 * @param height
	 *            overlay hight
	 */
	PackedOverlayData(byte[] data, int offset, int width, int height) {
		this.data = data;
		this.width = width;
		this.height = height;
		this.offset = offset;
	}


	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final void renderTo(int oX, int oY, Graphics g) {
		GraphicsOverlayRenderer renderer = new GraphicsOverlayRenderer(oX, oY,
				g);
		// BitReader is created per call, so each render reads from the start again.
		BitReader br = new BitReader(data, offset);
		for (int h = 0; h < height; h++) {
			// Each row is fetched byte-aligned so drawLine can read it from index 0.
			byte[] line = br.getBits(width);
			renderer.drawLine(line, width);
		}
	}

	@Override
	public final void renderTo(int oX, int oY, Object db, int lineWidth, int fill) {
		// The instanceof checks are not exclusive; when several match, the last one wins.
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
		// The fill for short arrays is cast to short, as for the DataBuffer short paths.
		if (db instanceof short[])
			renderer = new ShortOverlayRenderer(oX, oY, (short[]) db, lineWidth, (short) fill);
		if (db instanceof int[])
			renderer = new IntOverlayRenderer(oX, oY, (int[]) db, lineWidth, fill);

		BitReader br = new BitReader(data, offset);
		// An unsupported buffer type draws nothing here, where PaddedOverlayData throws.
		if (renderer != null) {
			for (int h = 0; h < height; h++) {
				byte[] line = br.getBits(width);
				renderer.drawLine(line, width);
			}
		}
	}

	@Override
	public final BitmapOverlayHolder toPackedBits() {
		// Returns the whole array, ignoring offset and any bits after this overlay.
		return new BitmapOverlayHolder(data);
	}
}
