/*
 * Wraps a ClippingShape so it can be queried in a scaled, shifted space: a point (x, y) maps to
 * (x*sx+tx, y*sy+ty) in the wrapped shape, and bounding boxes map back the inverse way. Adjustment
 * and the bbox-only flag pass straight through.
 */
package com.dordarex.base.data;

import com.dordarex.jvision.image.PlanarContext;

import java.awt.Rectangle;

public class ScalingClippingShape implements ClippingShape {
    
    private ClippingShape originalShape;
    private double tx, ty, sx, sy;

    public ScalingClippingShape(ClippingShape originalShape,
                                double tx, double ty, double sx, double sy) {
        this.originalShape = originalShape;
        this.tx = tx;
        this.ty = ty;
        this.sx = sx;
        this.sy = sy;
    }

    /* (non-Javadoc)
     * @see com.dordarex.base.data.ClippingShape#adjustTo(com.dordarex.jvision.image.PlanarContext)
     */
    @Override
    public boolean adjustTo(PlanarContext planarContext) {
	return originalShape.adjustTo(planarContext);
    }

    /* (non-Javadoc)
     * @see com.dordarex.base.data.ClippingShape#getImageSpaceBoundingBox()
     */
    @Override
    public Rectangle getImageSpaceBoundingBox() {
	// Inverse mapping, applied to the Rectangle the wrapped shape returns, with int truncation;
	// e.g. x=30, tx=10, sx=2 gives 10.
	Rectangle r = originalShape.getImageSpaceBoundingBox();
	r.x -= tx;
	r.x /= sx;
	r.y -= ty;
	r.y /= sy;
	r.width /= sx;
	r.height /= sy;
	return r;
    }

    /* (non-Javadoc)
     * @see com.dordarex.base.data.ClippingShape#isInside(int, int)
     */
    @Override
    public boolean isInside(int x, int y) {
	// The int casts truncate toward zero.
	return originalShape.isInside((int)(x * sx + tx), (int)(y * sy + ty));
    }

    /* (non-Javadoc)
     * @see com.dordarex.base.data.ClippingShape#useBBoxOnly()
     */
    @Override
    public boolean useBBoxOnly() {
	return originalShape.useBBoxOnly();
    }

}
