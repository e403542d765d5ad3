/*
 * Caches bundles of a font, its metrics, a font 1.5 times larger with its metrics, and outline
 * fonts for both, keyed by font name, style and size. The static block seeds the cache with the
 * display font set from OverlayFontConfig, so that font needs no Graphics. Any other font is built
 * on its first getInstance call from the given Graphics and reused for later calls with an equal
 * name, style and size.
 */
package com.dordarex.jvision.overlay;

import com.dordarex.jvision.overlay.OutlineFont;
import com.dordarex.config.mappingfonts.model.AwtFontFactory;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Map;

public class FontSet {

	/**
	 * Hashtable synchronizes each single get and put; entries are only ever added, never removed.
	 */
	private static final Map<FontSetKey, FontSet> cache = new Hashtable<FontSetKey, FontSet>();
	static{
		cache.put(new FontSetKey(OverlayFontConfig.displayFont.getName(), OverlayFontConfig.displayFont.getStyle(), OverlayFontConfig.displayFont.getSize()),
				new FontSet(OverlayFontConfig.displayFont,OverlayFontConfig.displayfm, 
						OverlayFontConfig.largeDisplayFont, OverlayFontConfig.largeDisplayFM,
						OverlayFontConfig.mapDisplayFont, OverlayFontConfig.mapLargeDisplayFont));
	}
	
	public final Font font;
	public final FontMetrics fm;
	public final Font largeFont;
	public final FontMetrics largeFm; 
	public final OutlineFont outlineFont;
	public final OutlineFont largeOutlineFont;

	FontSet(Font font, FontMetrics fm, Font largeFont, FontMetrics largeFm, OutlineFont outlineFont, OutlineFont largeOutlineFont) {
		this.font = font;
		this.fm=fm;
		this.largeFont=largeFont;
		this.largeFm=largeFm;
		this.outlineFont=outlineFont;
		this.largeOutlineFont=largeOutlineFont;
	}
	
	FontSet(Font f, Graphics g) {
		font=f;
		fm=g.getFontMetrics(f);
		// The large size is the base size times 1.5, rounded: 12 gives 18, 11 gives 17 (16.5
		// rounds up).
		largeFont=AwtFontFactory.getFont(f,(int)Math.round(f.getSize()*1.5));
		largeFm=g.getFontMetrics(largeFont);
		outlineFont=OutlineFontFactory.createOutlineFont(font, fm);
		largeOutlineFont=OutlineFontFactory.createOutlineFont(largeFont, largeFm);
	}
	
	public static FontSet getInstance(Font f, Graphics g) {
		// Keyed by value fields rather than by the Font object, so distinct Font instances with
		// the same name, style and size share one set.
		final FontSetKey key=new FontSetKey(f.getName(), f.getStyle(), f.getSize());
		FontSet cached=cache.get(key);
		if (cached==null) {
			cached=new FontSet(f, g);
			cache.put(key, cached);
		}
		return cached;
	}
	
	private static class FontSetKey {
		
		private String name;
		private int style=-1;
		private int size;
		
		FontSetKey(String name, int style, int size) {
			this.name=name;
			this.size=size;
			this.style=style;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof FontSetKey) {
				final FontSetKey other=(FontSetKey)o;
				return (other.size==this.size) &&
					(other.style==this.style) &&
					(other.name.equals(this.name));
			} else {
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			// A plain sum of the three parts, consistent with equals because equal keys always
			// give equal sums.
			return size+style+name.hashCode();
		}
	}
	
}
