/*
 * Shared singleton overlay with a 0x0 size that draws nothing. Each toPackedBits call returns a
 * new holder over an empty array, so its toBytes yields zero bytes.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import java.awt.Graphics;

enum InvalidStringOverlayData implements IOverlayData {
	INSTANCE;
	
	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public void renderTo(int oX, int oY, Graphics g) {

	}

	@Override
	public void renderTo(int oX, int oY, Object db, int lineWidth, int fill) {
		
	}
	
	@Override
	public BitmapOverlayHolder toPackedBits() {
		return new BitmapOverlayHolder(new byte[0]);
	}
}
