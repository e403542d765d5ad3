/*
 * Draws a translation handle as a cross with arrowheads on all four arms and a filled centre
 * square, and treats a press inside a square around its centre as a hit. The sizes are derived
 * once from HANDLE_SIZE.
 */
package com.dordarex.jvision.overlay;

import java.awt.Graphics;

/**
 * The Class TranslationHandle is used to translate presentation objects using the mouse.
 */
public class TranslationHandle extends PresentationHandle {
    private static final int TRANSLATIONHANDLE_OPTIMAL_SIZE = HANDLE_SIZE * 3 + 1;
    // rounded down so that (size - 9) is a multiple of 6
    public static final int TRANSLATIONHANDLE_SIZE =
            TRANSLATIONHANDLE_OPTIMAL_SIZE - ((TRANSLATIONHANDLE_OPTIMAL_SIZE - 9) % 6);

    protected static final int THD = TRANSLATIONHANDLE_SIZE - 1;

    protected static final int THD2 = THD >> 1;

    protected static final int THD3 = TRANSLATIONHANDLE_SIZE / 3;

    protected static final int THD4 = THD3 / 2;

    /**
     * Instantiates a new translation handle.
     */
    public TranslationHandle(int xm, int ym) {
        super(xm, ym);
    }

    @Override
    public boolean isTranslationHandle() {
        return true;
    }

    @Override
    public void paint(Graphics g) {
        g.drawLine(x - THD2, y, x + THD2, y);
        g.drawLine(x, y - THD2, x, y + THD2);
        g.fillRect(x - THD4, y - THD4, THD3, THD3);

        // Each step i draws one line per arm end, i pixels in from the tip and 2i + 1 pixels long,
        // so the lines build an arrowhead that points outward.
        for (int i = 0; i <= THD4; i++) {
            g.drawLine(x - THD2 + i, y - i, x - THD2 + i, y + i);
            g.drawLine(x + THD2 - i, y - i, x + THD2 - i, y + i);
            g.drawLine(x - i, y - THD2 + i, x + i, y - THD2 + i);
            g.drawLine(x - i, y + THD2 - i, x + i, y + THD2 - i);
        }
    }

    @Override
    public boolean mousePressed(int xm, int ym) {
        // The hit square reaches TRANSLATIONHANDLE_SIZE from the centre, about twice the drawn arm
        // length THD2, so the handle is easier to grab than it looks.
        return x - TRANSLATIONHANDLE_SIZE <= xm
                && xm <= x + TRANSLATIONHANDLE_SIZE
                && y - TRANSLATIONHANDLE_SIZE <= ym
                && ym <= y + TRANSLATIONHANDLE_SIZE;
    }

}
