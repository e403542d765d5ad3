/*
 * Wraps a fixed BufferedImage as TokenData. Size, painting and both image getters use the wrapped
 * image, while adding a listener and cleanup do nothing.
 */
package com.dordarex.base.data;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * TokenData implementation that wraps a {@link BufferedImage}.
 */
class BufferedImageTokenData implements TokenData {

	private BufferedImage icon;

	BufferedImageTokenData(BufferedImage icon) {
		this.icon = icon;
	}

    public int getWidth() {
		return icon.getWidth();
	}

	public int getHeight() {
		return icon.getHeight();
	}

	public boolean hasToken() {
		return true;
	}

	@Override
	public void paintToken(Graphics g, int x, int y, int w, int h,
			TokenListener listener) {
		// Scales the image into the w by h box at x,y; with a null observer, no image update
		// callbacks are sent.
		g.drawImage(icon, x, y, w, h, null);
	}

	@Override
	public BufferedImage getFinalImage() {
		return icon;
	}

	@Override
	public BufferedImage getImage(TokenListener l) {
		return icon;
	}

	@Override
	public void addTokenListener(TokenListener tl) {
	}

	@Override
	public boolean isFinalToken() {
		return false;
	}

	@Override
	public void cleanup() {
	}

}
