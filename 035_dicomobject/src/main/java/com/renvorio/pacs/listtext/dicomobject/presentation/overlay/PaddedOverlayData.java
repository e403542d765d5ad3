/*
 * Holds an overlay whose rows each start on a byte boundary, stride bytes apart, and draws it
 * through the run-length renderers. The Graphics path passes each row's bytes straight to drawLine
 * at offset h*stride. The buffer path chooses a renderer by the buffer's class, reads the rows as
 * a bit stream and discards each row's trailing pad bits. toPackedBits removes the padding, so its
 * rows follow one another bit by bit.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import com.renvorio.pacs.data.shared.BitReader;
import com.renvorio.pacs.data.shared.BitWriter;

import java.awt.Graphics;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;

class PaddedOverlayData implements IOverlayData {
	// bit left byte aligned
	private final byte[] data;
	private final int width;
	private final int height;
	private final int stride;


	/**
	 * Constructs an OverlayData with bit data and a dimension of width and
	 * height.
	 * 
	 * @param data
	 *            packed bits
	 * @param width
	 *            overlay width
	 * @param height
	 *            overlay hight
	 */
	PaddedOverlayData(byte[] data, int width, int height) {
		this.data = data;
		this.width = width;
		// Bytes per row, rounded up: width 10 gives (10+7)/8 = 2.
		stride = (width+7)/8;
		this.height = height;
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
		GraphicsOverlayRenderer renderer = new GraphicsOverlayRenderer(oX, oY, g);

		for(int h = 0; h < height; h++) {
			renderer.drawLine(data,h*stride,width);
		}
	}

	@Override
	public final void renderTo(int oX, int oY, Object db, int lineWidth, int fill) {
		AbstractOverlayRenderer renderer = null;

		// For byte and short targets the fill value is narrowed to the element type, so only its
		// low 8 or 16 bits are written.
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

		// Only byte, short and int arrays and their DataBuffer wrappers are drawn. Any other
		// target, null included, throws here before any bits are read.
		if(renderer == null) {
			throw new UnsupportedOperationException();
		}
		
		// Reads the padded data as a bit stream and skips the padding bits at the end of each row.
		BitReader br = new BitReader(data);
		// Unused bits at the end of each padded row. Width 10 with stride 2 gives 16 - 10 = 6
		// bits, which are read and discarded so the next row starts at its own byte.
		int pad = stride * 8 - width;
	
		for (int h = 0; h < height; h++) {
			byte[] line = br.getBits(width);
			if (pad > 0)
				br.getBits(pad);
			renderer.drawLine(line, width);
		}
	}

	@Override
	public final BitmapOverlayHolder toPackedBits() {
		BitWriter bw = new BitWriter();
		writePackedBits(bw);
		return new BitmapOverlayHolder(bw.toBytes());
	}

	private final void writePackedBits(BitWriter bw) {
		for (int h = 0; h < height; h++) {
			// Copies only the width meaningful bits of each row, so a 10-pixel row takes 10 bits
			// in the result rather than 16.
			bw.writeBits(data,h*stride,width);
		}
	}
}
