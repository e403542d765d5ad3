/*
 * Static lookups of fonts by key from the Swing UIManager defaults, in sizes from extra small to
 * double extra large.
 */
package com.renvorio.pacs.listtext.swingx.util.graphics;

import java.awt.Font;

import javax.swing.UIManager;

public class FontUtils {

	public static Font getAgfaFontXSmall()
	{
		// UIManager.getFont returns null when the key is missing or not bound to a Font, so
		// callers must handle null.
		return UIManager.getFont( "agfaFontXSmall" );
	}
	public static Font getAgfaFontSmall()
	{
		return UIManager.getFont( "agfaFontSmall" );
	}

	public static Font getAgfaFontDefault()
	{
		return UIManager.getFont( "agfaFontDefault" );
	}

	public static Font getAgfaFontLarge()
	{
		return UIManager.getFont( "agfaFontLarge" );
	}

	public static Font getAgfaFontXLarge()
	{
		return UIManager.getFont( "agfaFontXLarge" );
	}

	public static Font getAgfaFontXXLarge()
	{
		return UIManager.getFont( "agfaFontXXLarge" );
	}
}
