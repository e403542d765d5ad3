package com.renvorio.hap.pacs.impaxee.awt;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.jvision.overlay.OutlineFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps up to a given number of outline fonts that draw in one default text color. When full, the
 * least recently used font is dropped.
 */
public class OutlineFontCache {

	private final Color color;

	private final Map<Font, OutlineFont> cache;

	public OutlineFontCache(final int max, final Color color) {
		this.color = color;
		// The third argument true orders entries by access, so a get also counts as use and
		// eviction drops the least recently used font rather than the oldest inserted.
		this.cache = new LinkedHashMap<Font, OutlineFont>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Font, OutlineFont> eldest) {
				// Checked after each put: at max + 1 entries the eldest is removed, so size stays
				// at max. With max 0 or less, each new font is dropped at once and rebuilt on the
				// next call.
				return size() > max;
			}
		};
	}

	/**
	 * Returns the outline font for the given font; calls that give no color draw in this cache's
	 * color.
	 */
	public synchronized OutlineFont getOutlineFont(final Font font, final FontMetrics fm) {
		// In an access-ordered map, get reorders entries, so this read also changes the map and
		// must stay inside the synchronized method.
		OutlineFont of = cache.get(font);
		if (of == null) {
			// Keyed by Font alone; the metrics passed on later calls for the same font are not
			// used.
			of = new ColoredOutlineFont(OutlineFont.getInstance(font, fm), color);
			cache.put(font, of);
		}
		return of;
	}

	/**
	 * An outline font whose default text color is the given one; the rasterizing and drawing is
	 * done by the shared outline font it wraps.
	 */
	private static class ColoredOutlineFont extends OutlineFont {

		private final OutlineFont font;

		private final Color color;

		ColoredOutlineFont(final OutlineFont font, final Color color) {
			super(font.getFontMetrics().getFont(), font.getFontMetrics());
			this.font = font;
			this.color = color;
		}

		@Override
		public FontMetrics getFontMetrics() {
			return font.getFontMetrics();
		}

		@Override
		public int bytesWidth(char[] array, int x, int y) {
			return font.bytesWidth(array, x, y);
		}

		@Override
		protected void drawBytes(char[] array, int start, int length, BufferedImageHolder bi, int x_ltop, int y_ltop, int fgColor, int outlineColor) {
			// The int colors are ARGB; true keeps their alpha when they are turned back into Color
			// objects.
			font.drawBytes(array, new Color(fgColor, true), new Color(outlineColor, true), start, length, bi, x_ltop, y_ltop);
		}

		@Override
		protected FontMapEntry createFontMapEntry(int page, com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder bi, int fgColor) {
			// Widths and glyphs come from the wrapped font, so no page of this font is built.
			throw new UnsupportedOperationException();
		}

		@Override
		public void drawBytes(char[] array, BufferedImageHolder bi, int x, int y) {
			font.drawBytes(array, color, bi, x, y);
		}

		@Override
		public void drawBytes(char[] array, Color fCol, int start, int length, BufferedImageHolder bi, int x, int y) {
			// A null color means this cache's default color; the outline color is passed on as
			// given.
			font.drawBytes(array, fCol != null ? fCol : color, start, length, bi, x, y);
		}

		@Override
		public void drawBytes(char[] array, Color fCol, Color oCol, int start, int length, BufferedImageHolder bi, int x, int y) {
			font.drawBytes(array, fCol != null ? fCol : color, oCol, start, length, bi, x, y);
		}

		@Override
		public void drawBytes(char[] array, Color fCol, BufferedImageHolder bi, int x, int y) {
			font.drawBytes(array, fCol != null ? fCol : color, bi, x, y);
		}

		@Override
		public void drawBytes(char[] array, Color fCol, Color oCol, BufferedImageHolder bi, int x, int y) {
			font.drawBytes(array, fCol != null ? fCol : color, oCol, bi, x, y);
		}
	}
}
