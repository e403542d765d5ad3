package com.renvorio.pacs.impaxee.utils;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.config.mappingfonts.model.Font;
import com.dordarex.config.mappingfonts.model.enums.FontStyle;

public class FontUtils {
	
	/**
	 * Merges two mapping fonts into an output font.
	 * Values of font2 where to take the default. Values of font1 will replace any corresponding
	 * values of font2 if not null.
	 * 
	 * @param font1
	 * @param font2
	 * @param destination where the merged values will be stored
	 */
	public static void mergeFonts(final Font font1, final Font font2, Font destination) {
		// take defaults
		if (font2 != null) {
			destination.setColor(font2.getColor());
			destination.setName(font2.getName());
			destination.setSize(font2.getSize());
			destination.setStyle(font2.getStyle());
		}
		
		if (font1 != null) {
			// overwrite the defaults if new font has values
			if (font1.getColor() != null) {
				destination.setColor(font1.getColor());
			}
			if (font1.getName() != null) {
				destination.setName(font1.getName());
			}
			if (font1.getSize() != null) {
				destination.setSize(font1.getSize());
			}
			if (font1.getStyle() != null) {
				destination.setStyle(font1.getStyle());
			}
		}
	}

	/**
	 * The first argument wins over the second for every non-null field; the result is always a new
	 * Font.
	 */
	public static Font mergeFonts(final Font modificationFont, final Font defaultFont) {
		Font result = new Font();
		mergeFonts(modificationFont, defaultFont, result);
		return result;
	}
	
	/**
	 * All values of the font that are marked as null, will be set to a value taken from the given configuration.
	 * 
	 * @param font
	 * @param config
	 */
	public static void correctWithConfig(Font font, IConfigurationProvider config) {
		if (font.getColor() == null) {
			// The top byte (alpha) is masked off, so 0xFF336699 becomes "336699"; leading zeros
			// are not padded, so 0x0000FF becomes "FF".
			int value = (int) config.getLong(Config.impaxee.jvision.MAPPING.MappingColor.getKey());
			font.setColor(Integer.toHexString(value & 0x00ffffff).toUpperCase());
		}
		if (font.getName() == null) {
			String value = config.getString(Config.impaxee.jvision.MAPPING.DisplayFontFace.getKey());
			font.setName(value);
		}
		if (font.getSize() == null) {
			int value = (int) config.getLong(Config.impaxee.jvision.MAPPING.DisplayFontSize.getKey());
			font.setSize(value);
		}
		if (font.getStyle() == null) {
			int fontStyle = (int) config.getLong(Config.impaxee.jvision.MAPPING.DisplayFontStyle.getKey());
			// BOLD and ITALIC are independent bits of the AWT style, so a value of 3 maps to
			// BOLD_ITALIC.
			if ((fontStyle & java.awt.Font.BOLD) != 0) {
				if ((fontStyle & java.awt.Font.ITALIC) != 0) {
					font.setStyle(FontStyle.BOLD_ITALIC);
				} else {
					font.setStyle(FontStyle.BOLD);
				}
			} else {
				if ((fontStyle & java.awt.Font.ITALIC) != 0) {
					font.setStyle(FontStyle.ITALIC);
				} else {
					font.setStyle(FontStyle.PLAIN);
				}
			}
		}
	}
	
	/**
	 * Any bits other than BOLD and ITALIC are ignored; 0 or unknown bits give PLAIN.
	 */
	public static FontStyle awtFontStyle2MappingFontStyle(final int fontStyle) {
		FontStyle result;
		if ((fontStyle & java.awt.Font.BOLD) > 0) {
			if ((fontStyle & java.awt.Font.ITALIC) > 0) {
				result = FontStyle.BOLD_ITALIC;
			} else {
				result = FontStyle.BOLD;
			}
		} else {
			if ((fontStyle & java.awt.Font.ITALIC) > 0) {
				result = FontStyle.ITALIC;
			} else {
				result = FontStyle.PLAIN;
			}
		}
		return result;
	}
	
	public static int mappingFontStyle2awtFontStyle(final FontStyle fontStyle) {
		if (fontStyle == FontStyle.BOLD_ITALIC) return java.awt.Font.BOLD | java.awt.Font.ITALIC;
		if (fontStyle == FontStyle.BOLD) return java.awt.Font.BOLD;
		if (fontStyle == FontStyle.ITALIC) return java.awt.Font.ITALIC;
		// A null or unrecognized style maps to PLAIN.
		return java.awt.Font.PLAIN;
	}

}
