/*
 * Builds the overlay text fonts once, when the class loads: the standard label font, an enlarged
 * copy of it, and a print font taken from configuration. Font metrics are measured on a throwaway
 * off-screen image, and outline fonts are then derived from each display font paired with its
 * metrics.
 */
package com.dordarex.jvision.overlay;

import com.dordarex.jvision.overlay.OutlineFont;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.config.mappingfonts.model.AwtFontFactory;
import com.dordarex.gui.util.Fonts;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class OverlayFontConfig {

    public static final Font displayFont;
    public static final Font printFont;

    /**
     * Same face and style as the label font, with its size multiplied and rounded; for example, a
     * size of 12 with a multiplier of 1.5 gives 18.
     */
    protected static final Font largeDisplayFont;

    protected static final FontMetrics displayfm;
    protected static final FontMetrics largeDisplayFM;

    protected static final OutlineFont mapDisplayFont;
    protected static final OutlineFont mapLargeDisplayFont;

    /**
     * These static initializers run before the static block because they appear earlier in the
     * class, so the face and style are set before printFont uses them.
     */
    protected static final String printFName =
        Config.impaxee.jvision.MAPPING.PrintFontFace.get();
    protected static final int printFStyle =
        (int) Config.impaxee.jvision.MAPPING.PrintFontStyle.get();

    static
    {
        // create displayFont from standard values of Fonts
        displayFont = Fonts.fLabel;

        // create largeDisplayFont from large values of Fonts
        largeDisplayFont = AwtFontFactory.getFont(Fonts.fLabel.getName(), Fonts.fLabel.getStyle(), (int)Math.round(Fonts.fLabel.getSize()*Fonts.bigMultiplier));

        // The print font size is fixed at 20 points and does not follow the display font size.
        printFont = AwtFontFactory.getFont(printFName, printFStyle, 20);

        // An off-screen image supplies a Graphics object, so metrics can be measured without any
        // visible component.
        Graphics g = new BufferedImage(100,
                                       100,
                                       BufferedImage.TYPE_INT_RGB).getGraphics();

        // create fontMetrics for displayFont
        g.setFont(displayFont);
        displayfm = g.getFontMetrics();
        // create fontMetrics for largeDisplayFont
        g.setFont(largeDisplayFont);
        largeDisplayFM = g.getFontMetrics();

        g.setFont(printFont);
        // The graphics context is released only after both metrics objects have been taken.
        g.dispose();

        // create outline font for displayFont
        mapDisplayFont = OutlineFontFactory.createOutlineFont(displayFont, displayfm);

        // Each outline font is paired with the metrics measured for its own font.
        mapLargeDisplayFont = OutlineFontFactory.createOutlineFont(largeDisplayFont, largeDisplayFM);
        
    }
}
