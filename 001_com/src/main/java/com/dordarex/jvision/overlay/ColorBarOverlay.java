/*
 * Draws a vertical colour bar between two corner points, fills it row by row from a copied RGB
 * palette, and labels it with a description and the upper and lower ends of the current data
 * window. The constructor stores the corners and calls toScreen, which turns them into the pixel
 * fields and the inherited bounds that paintShape reads. init supplies the palette and the part of
 * it (offset, length) that the bar spans, so paintShape relies on init having run. Dragging and
 * point setting do nothing for this overlay.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.dordarex.jvision.image.PaletteColorLUT;
import com.dordarex.jvision.image.SegmentedPaletteColorLUT;
import com.dordarex.jvision.info.IImageState;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;

public class ColorBarOverlay extends PresentationObject {

    /**
     * Corner positions in the units passed to the constructor, with index 0 as x and index 1 as y;
     * toScreen turns them into the integer pixel fields below.
     */
    private double[] top_left = new double[2];
    private double[] bottom_right = new double[2];

    private int[] rgbLut;
    private String units = "";
    /**
     * First palette index and number of entries that the bar spans from top to bottom; both are
     * set by init.
     */
    int offset, length;

    protected int top_left_x, top_left_y,
            bottom_right_x, bottom_right_y;

    private String description;

    public ColorBarOverlay() {
        super("Color Bar");
    }

    public ColorBarOverlay(double l, double t, double r,
                           double b, AnnotationUnits spacing) {
        this();
        top_left[1] = t;
        top_left[0] = l;

        bottom_right[1] = b;
        bottom_right[0] = r;

        toScreen();

        setSpacing(spacing);
    }

    /**
     * The palette table is copied into rgbLut. units gets a leading space so labels read as value
     * then unit, and a null desc becomes an empty title.
     */
    public void init(PaletteColorLUT pcl, String unit, String desc) {
        int[] tmp;
        units = " " + unit;
        description = desc;
        if (description == null)
            description = "";

        tmp = pcl.getRGB(false);
        rgbLut = new int[tmp.length];
        System.arraycopy(tmp, 0, rgbLut, 0, tmp.length);

        // A segmented palette limits the bar to the window around its centre; for example, centre
        // 128 and width 64 give offset 128 - 32 = 96 and length 64, so entries 96 to 159 are used.
        // Other palettes span the whole table.
        if (pcl instanceof SegmentedPaletteColorLUT) {
            int c = ((SegmentedPaletteColorLUT) pcl).getCenter();
            int w = ((SegmentedPaletteColorLUT) pcl).getWidth();
            offset = c - (w >> 1);
            length = w;
        } else {
            offset = 0;
            length = rgbLut.length;
        }
    }

    @Override
    protected void toScreen() {
        double[] or = toScreen(top_left);
        top_left_x = (int) or[0];
        top_left_y = (int) or[1];

        or = toScreen(bottom_right);
        bottom_right_x = (int) or[0];
        bottom_right_y = (int) or[1];

        // Bounds start HANDLE_SIZE before the smaller corner, in either order, and reach 2 *
        // HANDLE_SIZE past the larger one; for example, x corners 50 and 10 with HANDLE_SIZE 4
        // give x = 6 and width 50 - 6 + 8 = 52.
        bounds.x = Math.min(top_left_x, bottom_right_x) - PresentationHandle.HANDLE_SIZE;
        bounds.y = Math.min(top_left_y, bottom_right_y) - PresentationHandle.HANDLE_SIZE;
        bounds.width = Math.max(top_left_x, bottom_right_x) - bounds.x + 2 * PresentationHandle.HANDLE_SIZE;
        bounds.height = Math.max(top_left_y, bottom_right_y) - bounds.y + 2 * PresentationHandle.HANDLE_SIZE;
    }

    @Override
    public PresentationObject cloneAll() {
        return this;
    }

    @Override
    protected void handleDragged(int hind, double[] coords) {
    }

    @Override
    protected void paintShape(BufferedImageHolder bi) {
        bi.graphics.setColor(objCol);

        IImageState imgState = getImageState();
        // Without a window there are no limits to label, so neither the text nor the bar is drawn.
        if (imgState.getWindow() == null) return;
        int c = imgState.getWindow().getDataCenter();
        int w = imgState.getWindow().getDataWidth();

        String topString = description;
        if (topString == null)
            topString = "";

        // The labels are centre plus and minus half the width; for example, centre 40 and width
        // 400 give "240 unit" above the bar and "-160 unit" below it.
        String upperString = Integer.toString(c + (w >> 1)) + units;
        String lowerString = Integer.toString(c - (w >> 1)) + units;
        FontMetrics fm = bi.graphics.getFontMetrics();
        Rectangle2D r = fm.getStringBounds(upperString, bi.graphics);
        Rectangle2D r2 = fm.getStringBounds(lowerString, bi.graphics);
        Rectangle2D r3 = fm.getStringBounds(topString, bi.graphics);

        int center = top_left_x + ((bottom_right_x - top_left_x) >> 1);
        // The title is centred on the bar but moved left so its right edge stays inside the image
        // width; the two value labels are only centred.
        int topXPosition = (int) Math.min(center - (r3.getWidth() / 2), bi.width - r3.getWidth());
        int upperXPosition = (int) (center - (r.getWidth() / 2));
        int lowerXPosition = (int) (center - (r2.getWidth() / 2));
        // The title sits one font height plus 4 px above the top corner, the upper label 2 px
        // above it, and the lower label one font size plus 2 px below the bottom corner.
        bi.graphics.drawString(topString, topXPosition, top_left_y - 4 - fm.getHeight());
        bi.graphics.drawString(upperString, upperXPosition, top_left_y - 2);
        bi.graphics.drawString(lowerString, lowerXPosition, bottom_right_y + (bi.graphics.getFont().getSize() + 2));

        // Each pixel row picks entry offset + (y - top) / h * length; for example, with h = 100
        // and length 256, row 50 takes offset + 128.
        double h = (double) (bottom_right_y - top_left_y);
        try {
            for (int y = top_left_y; y <= bottom_right_y; y++) {
                bi.graphics.setColor(new Color(rgbLut[offset + (int) (((double) y - (double) top_left_y) / h * length)]));
                // yInv mirrors the row inside the bar (top row becomes bottom row), so low palette
                // entries end up at the bottom next to the lower label.
                int yInv = y + (int) h - ((y - top_left_y) << 1);
                bi.graphics.drawLine(top_left_x, yInv, bottom_right_x, yInv);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    @Override
    protected int setPoint(int step, double[] coords) {
        return 0;
    }
}
