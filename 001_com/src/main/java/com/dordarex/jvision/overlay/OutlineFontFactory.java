/*
 * Supplies outline fonts for a font and its metrics from one static cache that all callers share.
 */
package com.dordarex.jvision.overlay;

import com.dordarex.jvision.overlay.OutlineFont;
import com.renvorio.hap.pacs.impaxee.awt.OutlineFontCache;

import java.awt.Font;
import java.awt.FontMetrics;

public class OutlineFontFactory {
	
	/**
	 * Built once when the class loads, using the mapping color as read at that time.
	 */
	private final static OutlineFontCache CACHE = new OutlineFontCache(20, OverlayConfig.mappingColor);

	private OutlineFontFactory() {
		//Do not instantiate
	}
	
	public static OutlineFont createOutlineFont(Font f, FontMetrics fm) {
		return CACHE.getOutlineFont(f, fm);
	}

}
