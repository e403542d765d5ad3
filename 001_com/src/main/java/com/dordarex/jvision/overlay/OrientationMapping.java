/*
 * Draws patient-orientation letters: three letters centred along the top edge and three stacked
 * near the left edge, one from each of the R/L, A/P and F/H pairs. Before drawing, paint calls
 * updateMapping with the owner's image state. Subclasses implement updateMapping to set the index
 * fields to 0, 1 or 2, which select the first letter, a blank or the second letter. The colour
 * fields are protected and shared with subclasses.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.info.IImageState;

import java.awt.Color;

public abstract class OrientationMapping extends Overlay {

    /**
     * Index 1 of each pair is a blank, so the default indices of 1 draw no visible letters.
     */
    protected static final String[] pa = { "A", " ", "P" };
    protected static final String[] lr = { "R", " ", "L" };
    protected static final String[] fh = { "F", " ", "H" };

    protected int top1 = 1, top2 = 1, top3 = 1;
    protected int left1 = 1, left2 = 1, left3 = 1;

    protected Color t1;
    protected Color t2;
    protected Color t3;
    protected Color l1;
    protected Color l2;
    protected Color l3;

    public OrientationMapping(View owner) {
        this();
        this.owner = owner;
    }

    public OrientationMapping() {
        super();

        t1 = t2 = t3 = l1 = l2 = l3 = OverlayConfig.mappingColor;
    }

    @Override
    public void paint(BufferedImageHolder bi) {
        if (!visible) return;

        if (owner != null) {
            IImageState imageState = owner.getImageState();
            // Nothing is drawn without a transform. Without an owner, the mapping is not updated
            // and the current indices are used.
            if (imageState.getTransform() == null) return;
            updateMapping(imageState);
        }

        if (bi == null) return;

        bi.graphics.setFont(getCurrentFont());

        int lh = getFontHeight();

        // The top letters start 1.5 font heights left of centre and step one font height apart.
        // With width 200 and lh 12, they sit at x 82, 94 and 106, at y 12.
        if (width > getMinSize()) {
            int xp = (width >> 1) - (3 * lh) / 2;
            int yp = lh;
            drawString(lr[top1], t1, bi, xp, yp);
            xp += lh;
            drawString(pa[top2], t2, bi, xp, yp);
            xp += lh;
            drawString(fh[top3], t3, bi, xp, yp);
        }

        if (height > getMinSize()) {
            int xp = getLeftMarkerHorizontalPosition();
            int yp = (height >> 1) - (3 * lh) / 2 + getLeftMarkerVerticalOffset();
            drawString(lr[left1], l1, bi, xp, yp);
            yp += lh;
            drawString(pa[left2], l2, bi, xp, yp);
            yp += lh;
            drawString(fh[left3], l3, bi, xp, yp);
        }
    }

    protected int getLeftMarkerHorizontalPosition() {
        return 2;
    }

    protected int getLeftMarkerVerticalOffset() {
        return 0;
    }

    protected abstract void updateMapping(IImageState imageState);

}
