/*
 * Collects overlay pixels one bit at a time for PaddedOverlayData. Call setBit for each pixel,
 * nextLine between rows, and end before getOverlayData, passing the same width and height the rows
 * were written with.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import com.renvorio.pacs.data.shared.BitWriter;

class PaddedOverlayDataWriter implements IOverlayDataWriter {
	private BitWriter bw = new BitWriter();

	@Override
	public final void end() {
		bw.flush();
	}

	@Override
	public final IOverlayData getOverlayData(int width, int height) {
		return new PaddedOverlayData(bw.toBytes(), width, height);
	}

	@Override
	public final void nextLine() {
		bw.flush();
	}

	@Override
	public final void setBit(int bit) {
		bw.writeBit(bit);
	}

	@Override
	public final void start() {
	}
}
