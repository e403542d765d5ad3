/*
 * Rasterises each 256-character block of a font once into lists of glyph pixel and outline pixel
 * coordinates, then stamps those coordinates into image arrays to draw outlined text.
 * createFontMapEntry draws each character into a scratch image, marks background pixels touching
 * the glyph as outline, and stores both pixel sets in a PrivateFontMapEntry. drawBytes picks a
 * path by image layout; each path fetches the entry for every character from the inherited font
 * map, writes glyph pixels then outline pixels, and advances by the character width.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Arrays;

/**
 * OutlineFont extension for small characters.
 */
public class OutlineFontSmall extends OutlineFont {

	public OutlineFontSmall(Font font, FontMetrics myFM) {
		super(font, myFM);
	}

	/**
	 * Builds the entry for chars charBase*256 to charBase*256+255; for example charBase 1 covers
	 * 256 to 511. Each character is drawn into tmp at the inherited offset and baseline. Pixels
	 * left at fillg become glyph pixels, and pixels set to 0xff000000 by the marking pass become
	 * outline pixels. Coordinates are stored as bytes and read back with & 0xff, so they cover 0
	 * to 255.
	 */
	@Override
	protected com.dordarex.jvision.overlay.OutlineFont.FontMapEntry createFontMapEntry(int charBase, RGBBufferedImageHolder tmp, int fillg) {
		PrivateFontMapEntry fmap = new PrivateFontMapEntry();
		final int[] bdata = tmp.data;
		fmap.charPixX = new byte[256][];
		fmap.charPixY = new byte[256][];
		fmap.outPixX = new byte[256][];
		fmap.outPixY = new byte[256][];
		// Scratch buffers shared by all 256 characters; each holds up to 8000 coordinates of one
		// glyph and is copied into exact-size arrays afterwards.
		byte cpx[] = new byte[8000];
		byte cpy[] = new byte[8000];
		byte opx[] = new byte[8000];
		byte opy[] = new byte[8000];
		int cbc, obc;
		char cc[] = new char[1];
		int x = getOffset();
		int y = getBaseline();
	
		for (int i = 0; i < 256; i++) {
			char c = (char) (i + (charBase << 8));
	
			fmap.width[i] = myFM.charWidth(c);
	
			// Resetting the whole scratch image to fillc clears the previous character and its
			// outline marks before the next one is drawn.
			Arrays.fill(bdata, fillc);
			cc[0] = c;
			tmp.graphics.drawChars(cc, 0, 1, x, y);
	
			//
			//  Mark all fillc pixels next to a char pixel as outline pixels
			//  (0xff000000).
			//
			for (int a = bdata.length - tmp.width - 1, fofs = tmp.width + 1, w = tmp.width; fofs < a; fofs++) {
				// Starting at w+1 and stopping before length-w-1 keeps all eight neighbour indexes
				// inside the buffer, so the first and last rows are never marked. Only neighbours
				// equal to fillg count, so pixels marked here do not spread the outline further.
				// Example with w 20: a glyph pixel at (5,3), index 65, turns the fillc pixel at
				// (4,3), index 64, into an outline pixel.
				if ((bdata[fofs] == fillc) &&
				        ((bdata[fofs - 1 - w] == fillg) ||
				                (bdata[fofs - w] == fillg) ||
				                (bdata[fofs + 1 - w] == fillg) ||
				                (bdata[fofs - 1] == fillg) ||
				                (bdata[fofs + 1] == fillg) ||
				                (bdata[fofs - 1 + w] == fillg) ||
				                (bdata[fofs + w] == fillg) ||
				                (bdata[fofs + 1 + w] == fillg))) {
					bdata[fofs] = 0xff000000;
				}
			}
	
			cbc = obc = 0;
			for (int sy = 0; sy < tmp.height; sy++) {
				for (int sx = 0; sx < tmp.width; sx++) {
					if (bdata[sy * tmp.width + sx] == (fillg)) {
						cpx[cbc] = (byte) sx;
						cpy[cbc++] = (byte) sy;
					} else
						if (bdata[sy * tmp.width + sx] == (0xff000000)) {
							opx[obc] = (byte) sx;
							opy[obc++] = (byte) sy;
						}
				}
			}
	
			// The copies trim the scratch buffers to the counted length; a character with no drawn
			// pixels gets empty arrays, which the draw loops skip.
			fmap.charPixX[i] = new byte[cbc];
			System.arraycopy(cpx, 0, fmap.charPixX[i], 0, cbc);
			fmap.charPixY[i] = new byte[cbc];
			System.arraycopy(cpy, 0, fmap.charPixY[i], 0, cbc);
	
			fmap.outPixX[i] = new byte[obc];
			System.arraycopy(opx, 0, fmap.outPixX[i], 0, obc);
			fmap.outPixY[i] = new byte[obc];
			System.arraycopy(opy, 0, fmap.outPixY[i], 0, obc);
		}
	
		return fmap;
	}

	/**
	 * Takes the general path when the image has a start offset or a line stride other than its
	 * width; otherwise the shorter path, which fixes offset 0 and stride width and draws the same
	 * pixels.
	 */
	@Override
	protected void drawBytes(char chars[], int offs, int length, BufferedImageHolder bi, int x, int y, int colorFont, int colorOutlineBak) {
		if (bi.iofs != 0 || bi.iline != bi.width)
			drawBytes_Offsets(chars, offs, length, bi, x, y, colorFont, colorOutlineBak);
		else
			drawBytes_noOffsets(chars, offs, length, bi, x, y, colorFont, colorOutlineBak);
	}

	/**
	 * Draws chars offs to offs+length-1 with the glyph cell's top-left at (x, y-height). int[]
	 * images get colorFont and colorOutlineBak; any other array is treated as byte[] and gets -1
	 * and 0, ignoring the colour arguments.
	 */
	private void drawBytes_Offsets(char chars[], int offs, int length, BufferedImageHolder bi, int x, int y, int colorFont, int colorOutlineBak) {
		int c;
		byte[] cPx, cPy, oPx, oPy;
		Object oimgData = bi.getImageArray();
		if (oimgData instanceof int[]) {
			int[] imgData = (int[]) oimgData;
			final int width = bi.width;
			final int ofs = bi.iofs;
			final int yinc = bi.iline;
			char[] ca = chars;
			// Index of the cell's top-left pixel. Example: x 10, y 30, height 12, yinc 512, ofs 0
			// gives 10 + 18*512 = 9226.
			int aktOff = x + (y - height) * yinc + ofs;
			int xmin = x;
			int charWidth;

			for (int p = offs; p < offs + length; p++) {
				// The low byte picks the character inside the entry that the font map returns for
				// the full char.
				c = ca[p] & 255;

				PrivateFontMapEntry fmap = (PrivateFontMapEntry) fontMap.getFontMapEntry(ca[p]);
				charWidth = fmap.width[c];
				cPx = fmap.charPixX[c];
				cPy = fmap.charPixY[c];
				oPx = fmap.outPixX[c];
				oPy = fmap.outPixY[c];
				xmin += charWidth;
				try {
					// xmin is the character's right edge, so this draws only when the left edge is
					// at least 0 and the right edge is left of the image width. Example: width
					// 512, x 500, widths 8: the first character ends at 508 and is drawn, the next
					// ends at 516 and is skipped but still advances aktOff.
					if (xmin < width && xmin >= charWidth) {
						for (int i = 0; i < cPx.length; i++) {
							imgData[aktOff + (cPy[i] & 0xff) * yinc + (cPx[i] & 0xff)] = colorFont;
						}
						// Outline pixels are written after glyph pixels, so a later character's
						// outline can overwrite an earlier character's glyph where their pixels
						// overlap.
						for (int i = 0; i < oPx.length; i++) {
							imgData[aktOff + (oPy[i] & 0xff) * yinc + (oPx[i] & 0xff)] = colorOutlineBak;
						}

					}
				} catch (ArrayIndexOutOfBoundsException aioobe) {
					// Reached when an index falls outside the array, such as rows above the top;
					// the whole character is redrawn with per-pixel bounds checks, so pixels
					// already written get the same value again and only out-of-range ones are
					// dropped.
					for (int i = 0; i < cPx.length; i++) {
						int index = aktOff + (cPy[i] & 0xff) * yinc + (cPx[i] & 0xff);
						if (index >= 0 && index < imgData.length)
							imgData[index] = colorFont;
					}
					for (int i = 0; i < oPx.length; i++) {
						int index = aktOff + (oPy[i] & 0xff) * yinc + (oPx[i] & 0xff);
						if (index >= 0 && index < imgData.length)
							imgData[index] = colorOutlineBak;
					}
				}
				aktOff += charWidth;
			}
		}
		else {
			// Same walk for byte[] images: glyph pixels become -1 and outline pixels 0.
			byte[] imgData = (byte[]) oimgData;
			final int width = bi.width;
			final int ofs = bi.iofs;
			final int yinc = bi.iline;
			char[] ca = chars;
			int aktOff = x + (y - height) * yinc + ofs;
			int xmin = x;
			int charWidth;

			for (int p = offs; p < offs + length; p++) {
				c = ca[p] & 255;

				PrivateFontMapEntry fmap = (PrivateFontMapEntry) fontMap.getFontMapEntry(ca[p]);
				charWidth = fmap.width[c];
				cPx = fmap.charPixX[c];
				cPy = fmap.charPixY[c];
				oPx = fmap.outPixX[c];
				oPy = fmap.outPixY[c];
				xmin += charWidth;
				try {
					if (xmin < width && xmin >= charWidth) {
						for (int i = 0; i < cPx.length; i++) {
							imgData[aktOff + (cPy[i] & 0xff) * yinc + (cPx[i] & 0xff)] = -1;
						}
						for (int i = 0; i < oPx.length; i++) {
							imgData[aktOff + (oPy[i] & 0xff) * yinc + (oPx[i] & 0xff)] = 0;
						}

					}
				} catch (ArrayIndexOutOfBoundsException aioobe) {
					for (int i = 0; i < cPx.length; i++) {
						int index = aktOff + (cPy[i] & 0xff) * yinc + (cPx[i] & 0xff);
						if (index >= 0 && index < imgData.length)
							imgData[index] = -1;
					}
					for (int i = 0; i < oPx.length; i++) {
						int index = aktOff + (oPy[i] & 0xff) * yinc + (oPx[i] & 0xff);
						if (index >= 0 && index < imgData.length)
							imgData[index] = 0;
					}
				}
				aktOff += charWidth;
			}
		}
	}

	/**
	 * Same drawing as drawBytes_Offsets for images whose rows start at index 0 and are packed with
	 * stride equal to width.
	 */
	private void drawBytes_noOffsets(char chars[], int offs, int length, BufferedImageHolder bi, int x, int y, int colorFont, int colorOutlineBak) {
		int c;
		byte[] cPx, cPy, oPx, oPy;
		Object oimgData = bi.getImageArray();
		if (oimgData instanceof int[]) {
			int[] imgData = (int[]) oimgData;
			final int width = bi.width;
			final int ofs = 0;
			final int yinc = width;

			char[] ca = chars;
			int aktOff = x + (y - height) * yinc + ofs;
			int xmin = x;
			int charWidth;

			for (int p = offs; p < offs + length; p++) {
				c = ca[p] & 255;

				PrivateFontMapEntry fmap = (PrivateFontMapEntry) fontMap.getFontMapEntry(ca[p]);
				charWidth = fmap.width[c];
				cPx = fmap.charPixX[c];
				cPy = fmap.charPixY[c];
				oPx = fmap.outPixX[c];
				oPy = fmap.outPixY[c];
				xmin += charWidth;
				try {
					if (xmin < width && xmin >= charWidth) {
						for (int i = 0; i < cPx.length; i++) {
							imgData[aktOff + (cPy[i] & 0xff) * yinc + (cPx[i] & 0xff)] = colorFont;
						}
						for (int i = 0; i < oPx.length; i++) {
							imgData[aktOff + (oPy[i] & 0xff) * yinc + (oPx[i] & 0xff)] = colorOutlineBak;
						}

					}
				} catch (ArrayIndexOutOfBoundsException aioobe) {
					for (int i = 0; i < cPx.length; i++) {
						int index = aktOff + (cPy[i] & 0xff) * yinc + (cPx[i] & 0xff);
						if (index >= 0 && index < imgData.length)
							imgData[index] = colorFont;
					}
					for (int i = 0; i < oPx.length; i++) {
						int index = aktOff + (oPy[i] & 0xff) * yinc + (oPx[i] & 0xff);
						if (index >= 0 && index < imgData.length)
							imgData[index] = colorOutlineBak;
					}
				}
				aktOff += charWidth;
			}
		}
		else {
			byte[] imgData = (byte[]) oimgData;
			final int width = bi.width;
			final int ofs = 0;
			final int yinc = width;

			char[] ca = chars;
			int aktOff = x + (y - height) * yinc + ofs;
			int xmin = x;
			int charWidth;

			for (int p = offs; p < offs + length; p++) {
				c = ca[p] & 255;

				PrivateFontMapEntry fmap = (PrivateFontMapEntry) fontMap.getFontMapEntry(ca[p]);
				charWidth = fmap.width[c];
				cPx = fmap.charPixX[c];
				cPy = fmap.charPixY[c];
				oPx = fmap.outPixX[c];
				oPy = fmap.outPixY[c];
				xmin += charWidth;
				try {
					if (xmin < width && xmin >= charWidth) {
						for (int i = 0; i < cPx.length; i++) {
							imgData[aktOff + (cPy[i] & 0xff) * yinc + (cPx[i] & 0xff)] = -1;
						}
						for (int i = 0; i < oPx.length; i++) {
							imgData[aktOff + (oPy[i] & 0xff) * yinc + (oPx[i] & 0xff)] = 0;
						}

					}
				} catch (ArrayIndexOutOfBoundsException aioobe) {
					for (int i = 0; i < cPx.length; i++) {
						int index = aktOff + (cPy[i] & 0xff) * yinc + (cPx[i] & 0xff);
						if (index >= 0 && index < imgData.length)
							imgData[index] = -1;
					}
					for (int i = 0; i < oPx.length; i++) {
						int index = aktOff + (oPy[i] & 0xff) * yinc + (oPx[i] & 0xff);
						if (index >= 0 && index < imgData.length)
							imgData[index] = 0;
					}
				}
				aktOff += charWidth;

			}
		}
	}

	/**
	 * Per-character coordinate lists paired by index: glyph pixels in charPixX/charPixY, outline
	 * pixels in outPixX/outPixY, plus the inherited width array. createFontMapEntry replaces the
	 * arrays allocated here.
	 */
	private class PrivateFontMapEntry extends FontMapEntry {
		private byte[][] charPixX = new byte[256][];
		private byte[][] charPixY = new byte[256][];
		private byte[][] outPixX = new byte[256][];
		private byte[][] outPixY = new byte[256][];

		public PrivateFontMapEntry() {
		}
	}

}
