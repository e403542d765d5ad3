package com.dordarex.gui.util;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.config.mappingfonts.model.AwtFontFactory;
import com.dordarex.config.mappingfonts.model.enums.FontStyle;

import java.awt.Font;

/**
 * Makes Fonts for the various purposes in the GUI available.
 * Here the definitions are made, use them everywhere.
 * 
 */
public class Fonts {

	/**
	 * Fixed at class load: valueOf throws if the configured style matches no FontStyle constant,
	 * and config changes made later are not picked up.
	 */
	private static final FontStyle fontStyle = FontStyle.valueOf(Config.impaxee.jvision.MAPPING.DisplayFontStyle.get());
	private static final int awtStyle = AwtFontFactory.awtStyleForModelStyle(fontStyle);

	/** Label Font */
	public static final Font fLabel = AwtFontFactory.getFont(Config.impaxee.jvision.MAPPING.DisplayFontFace.get(),
                                                             awtStyle,
                                                             GUI.getScaledDiagnosticInt((int) Config.impaxee.jvision.MAPPING.DisplayFontSize.get()));
	/**
	 * Factors meant for deriving larger and smaller variants of fLabel, e.g. a 12 point size gives
	 * 18 and 9.6.
	 */
	public static final double bigMultiplier = 1.5D;
	public static final double smallMultiplier = 0.8D;

}
