/*
 * Paints a separator as nothing, a solid line, a dashed line, a double dashed line or a filled
 * rectangle, laid out horizontally or vertically. Color and thickness are settled in the
 * constructor: a given color wins; otherwise, under a Synth look and feel, the style's separator
 * background color and Separator.thickness value are used. paint picks the drawing method by type,
 * and the line methods center their strokes in the area inside the insets.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthStyle;

/**
 * This kind of separators draw a specific line or a filled rectangle.
 * 
 * @see javax.swing.JSeparator
 */
public class JSeparator2 extends JComponent {

    private static final long serialVersionUID = -5710890934737187796L;

    public enum SeparatorType {
        /**
         * If {@link JSeparator2}s should be completely invisible.
         */
        NONE,
        LINE,
        DASHED,
        DOUBLE_DASHED,
        /**
         * If {@link JSeparator2}s should act as a filled rectangle with a
         * hight/width depending on their orientation (hight/width is given by
         * their preferred size).
         */
        FILLED
    }

    public enum SeparatorOrientation {
        HORIZONTAL, VERTICAL
    }

    private SeparatorType type = SeparatorType.LINE;
    private SeparatorOrientation orientation = SeparatorOrientation.HORIZONTAL;
    /**
     * Stroke width for LINE and DOUBLE_DASHED; stays 1 unless a Synth style supplies it.
     */
    private int thickness = 1;
    /**
     * Null means paint derives the color from the background on every paint.
     */
    private Color c;

    public JSeparator2(SeparatorOrientation orientation, SeparatorType type, Color c, Dimension prefDim) {
        // A null orientation or type falls back to horizontal and a solid line.
        this.orientation = orientation != null ? orientation : SeparatorOrientation.HORIZONTAL;
        this.type = type != null ? type : SeparatorType.LINE;
        this.c = c;

        // The Synth style is consulted only when no color is given, so an explicit color also
        // leaves the thickness at 1.
        if (c == null && UIManager.getLookAndFeel() instanceof SynthLookAndFeel) {
            SynthStyle style = SynthLookAndFeel.getStyle(this, Region.SEPARATOR);
            SynthContext context = new SynthContext(this, Region.SEPARATOR, style, SynthConstants.DEFAULT);
            Color bg = style.getColor(context, ColorType.BACKGROUND);

            // If the style has no background color, c stays null and paint uses its fallback.
            if (bg != null) {
                this.c = bg;
            }

            thickness = style.getInt(context, "Separator.thickness", 1);
        }

        // Without a given size the preferred size is a thickness-by-thickness square, 1x1 by
        // default.
        if (prefDim != null) {
            setPreferredSize(prefDim);
        } else {
            setPreferredSize(new Dimension(thickness, thickness));
        }
    }

    public JSeparator2(SeparatorOrientation orientation, SeparatorType type, Dimension prefDim) {
        this(orientation, type, null, prefDim);
    }

    public JSeparator2(SeparatorType type, Dimension prefDim) {
        this(null, type, prefDim);
    }

    public JSeparator2(SeparatorType type) {
        this(null, type, null);
    }

    public JSeparator2() {
        this(null, null, null);
    }

    public SeparatorType getSeparatorType() {
        return type;
    }

    public SeparatorOrientation getSeparatorOrientation() {
        return orientation;
    }

    /**
     * No repaint is triggered here; a null type makes paint draw nothing, as no branch matches.
     */
    public void setSeparatorType(SeparatorType type) {
        this.type = type;
    }

    public void setSeparatorOrientation(SeparatorOrientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Color oldColor = g.getColor();
        // The fallback color is the current background brightened twice.
        g.setColor(c != null ? c : getBackground().brighter().brighter());
        if (type == SeparatorType.NONE) {
            return;
        } else if (type == SeparatorType.LINE) {
            paintLineSeparator((Graphics2D) g);
        } else if (type == SeparatorType.DASHED && g instanceof Graphics2D) {
            paintDashedLineSeparator((Graphics2D) g);
        } else if (type == SeparatorType.DOUBLE_DASHED && g instanceof Graphics2D) {
            paintDoubleDashedLineSeparator((Graphics2D) g);
        } else if (type == SeparatorType.FILLED) {
            paintFilled(g);
        }
        g.setColor(oldColor);
    }

    protected void paintLineSeparator(Graphics2D g) {
        Insets insets = getInsets();
        int height = getHeight() - insets.top - insets.bottom;
        int width = getWidth() - insets.left - insets.right;
        // Center of the inner area: height 10 with top and bottom insets of 2 gives inner height 6
        // and cy = 2 + 3 = 5.
        final int cy = insets.top + height / 2;
        final int cx = insets.left + width / 2;

        // BasicStroke spreads the width evenly on both sides of the line, so a thick line stays
        // centered.
        g.setStroke(new BasicStroke(thickness));
        if (orientation == SeparatorOrientation.HORIZONTAL) {
            g.draw(new Line2D.Double(insets.left, cy, insets.left + width, cy));
        } else if (orientation == SeparatorOrientation.VERTICAL) {
            g.draw(new Line2D.Double(cx, insets.top, cx, insets.top + height));
        }
    }

    protected void paintFilled(Graphics g) {
        Insets insets = getInsets();
        int height = getHeight() - insets.top - insets.bottom;
        int width = getWidth() - insets.left - insets.right;
        // Fills a rectangle the size of the inner area, anchored at the component's origin.
        g.fillRect(0, 0, width, height);
    }

    protected void paintDashedLineSeparator(Graphics2D g) {
        Insets insets = getInsets();
        int height = getHeight() - insets.top - insets.bottom;
        int width = getWidth() - insets.left - insets.right;
        final int cy = insets.top + height / 2;
        final int cx = insets.left + width / 2;

        // Width 1 with a dash array of {5}: 5 pixels drawn, 5 skipped, starting at phase 0; 10 is
        // the miter limit, and thickness is not used here.
        Stroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 5 }, 0);
        g.setStroke(stroke);
        if (orientation == SeparatorOrientation.HORIZONTAL) {
            g.draw(new Line2D.Double(insets.left, cy, width, cy));
        } else if (orientation == SeparatorOrientation.VERTICAL) {
            g.draw(new Line2D.Double(cx, insets.top, cx, insets.top + height));
        }
    }

    /**
     * For the moment only dashed double lines (both lines exactly like in
     * {@link #paintDashedLineSeparator(Graphics2D)}) are available. The line is
     * drawn on the center of this {@link JComponent} but depending on
     * {@link #thickness} over the whole component.
     */
    protected void paintDoubleDashedLineSeparator(Graphics2D g) {
        Insets insets = getInsets();
        int height = getHeight() - insets.top - insets.bottom;
        int width = getWidth() - insets.left - insets.right;
        final int cy = insets.top + height / 2;
        final int cx = insets.left + width / 2;

        // The same 5-on, 5-off dash as the single dashed line, but with its width taken from
        // thickness.
        Stroke stroke = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 5 }, 0);
        g.setStroke(stroke);
        if (orientation == SeparatorOrientation.HORIZONTAL) {
            // Two lines one pixel above and below the center, so cy 5 gives lines at y 4 and 6.
            g.draw(new Line2D.Double(insets.left, cy - 1, width, cy - 1));
            g.draw(new Line2D.Double(insets.left, cy + 1, width, cy + 1));
        } else if (orientation == SeparatorOrientation.VERTICAL) {
            // The vertical counterpart, offset one pixel left and right of cx.
            g.draw(new Line2D.Double(cx - 1, insets.top, cx - 1, insets.top + height));
            g.draw(new Line2D.Double(cx + 1, insets.top, cx + 1, insets.top + height));
        }
    }

}
