/*
 * Placeholder overlay that reports a 1x1 size and draws nothing on either target. It packs to a
 * holder over its single zero byte, and the factory returns it when building real overlay data
 * fails.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import java.awt.Graphics;

class EmptyOverlayData implements IOverlayData {
	
	private final byte [] data = {0};

	@Override
	public int getHeight() {
		return 1;
	}

	@Override
	public int getWidth() {
		return 1;
	}

	@Override
	public void renderTo(int oX, int oY, Graphics g) {
		// do nothing
	}

	@Override
	public void renderTo(int oX, int oY, Object db, int lineWidth, int fill) {
		// do nothing
	}

	@Override
	public BitmapOverlayHolder toPackedBits() {
		return new BitmapOverlayHolder(data);
	}
}
