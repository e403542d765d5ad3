/*
 * Declares a token source that listeners can watch: it reports its size and whether a token
 * exists, paints or returns the image, and says when that image is final.
 */
package com.dordarex.base.data;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Interface to deal with tokens.
 */
public interface TokenData
{

	void addTokenListener(TokenListener l);

	void cleanup();

	int getWidth();

	int getHeight();

	boolean hasToken();

	void paintToken(Graphics graphics, int x, int y, int width, int height, TokenListener listener);

	BufferedImage getImage(TokenListener listener);

	BufferedImage getFinalImage();

	boolean isFinalToken();
}
