package com.dordarex.base.data;

/**
 * Mutable holder for a statistics region and the pointer position; its fields are public and are
 * set directly.
 */
public class ImageRegion {

    // the region used for statistics
    public ClippingShape clip;

    // coordinates of the mouse pointer in the image
    public int x, y;

    public ImageRegion() {
    }

    public ImageRegion(ClippingShape cs) {
        clip = cs;
    }
}
