/*
 * Turns rows of one-bit pixels into runs. Each bit extends the current run while it equals
 * prevBit; a change passes the finished run to the subclass's renderLine, which draws it only when
 * prevBit is set and then moves xpos forward by count. drawLine feeds whole bytes first and then
 * the remaining width&7 bits, taking the least significant bit of each byte first. It ends with
 * nextLine, which flushes the last run and returns to the start of the following row.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

/**
 * Renderer for packed bit overlay data.
 */
abstract class AbstractOverlayRenderer {
	private int x;
	protected int xpos;
	protected int ypos;

	protected int prevBit = 0;
	protected int count = 0;

	/**
	 * Construct an renderer with origin x, y.
	 * 
	 * @param x
	 *            x origin
	 * @param y
	 *            y origin
	 */
	AbstractOverlayRenderer(int x, int y) {
		this.x = x;
		this.xpos = x;
		this.ypos = y;
	}

	private void fillBit(int bit) {
		bit &= 1;
		if (bit == prevBit)
			count++;
		else {
			renderLine();
			prevBit = bit;
			count = 1;
		}
	}

	private void fillBits(int bit, int num) {
		bit &= 1;
		if (bit == prevBit)
			count += num;
		else {
			renderLine();
			prevBit = bit;
			count = num;
		}
	}

	private void drawBits(int bit, int num) {
		// For num 3 the mask is 7. A final byte 0x05 gives mbit 5, which is neither 0 nor 7, so
		// the bits 1, 0, 1 are fed one at a time.
		int mask = (1 << num) - 1;
		int mbit = bit & mask;

		if (mbit == 0 || mbit == mask)
			fillBits(bit, num);
		else {
			for (int i = 0; i < num; i++) {
				fillBit(mbit);
				mbit >>= 1;
			}
		}
	}

	private void draw8Bits(byte bit) {
		int mbit = bit & 0xff;

		if (mbit == 0 || mbit == 0xff)
			fillBits(bit, 8);
		else {
			for (int i = 0; i < 8; i++) {
				fillBit(mbit);
				mbit >>= 1;
			}
		}
	}

	void drawLine(final byte[] line, final int width) {
		int size = width >> 3;
		for (int i = 0; i < size; i++) {
			draw8Bits(line[i]);
		}
		size = width & 7;
		if (size > 0) {
			drawBits(line[width >> 3], size);
		}
		nextLine();
	}

	void drawLine(final byte[] line, final int offset, final int width) {
		int size = width >> 3;
		for (int i = 0; i < size; i++) {
			draw8Bits(line[offset + i]);
		}
		size = width & 7;
		if (size > 0) {
			drawBits(line[offset + (width >> 3)], size);
		}
		nextLine();
	}

	/**
	 * Goto next line.
	 */
	public void nextLine() {
		renderLine();
		xpos = x;
		ypos += 1;
		count = 0;
	}

	protected abstract void renderLine();
}
