package com.dordarex.jvision.overlay;

import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;

import java.util.List;

/**
 * Closed polygon marker that can be neither edited nor removed.
 *
 */
public class UnmodifiableMarkerOverlay extends PolygonOverlay {

    /**
     * Instantiates a new marker. A closing point equal to the first point is dropped.
     *
     * @param xp x coordinates
     * @param yp y coordinates
     * @param solid true for filled shape
     */
    public UnmodifiableMarkerOverlay(final double[] xp, final double[] yp, boolean solid) {
        super();

        this.xp = xp;
        this.yp = yp;

        // Drops a closing point equal to the first, since closed = true already joins the ends;
        // the input must contain at least one point.
        if (this.xp[0] == this.xp[this.xp.length - 1] && this.yp[0] == this.yp[this.yp.length - 1]) {
            this.xp = new double[xp.length - 1];
            this.yp = new double[yp.length - 1];
            System.arraycopy(xp, 0, this.xp, 0, this.xp.length);
            System.arraycopy(yp, 0, this.yp, 0, this.yp.length);
        }
        pointCount = this.xp.length;
        // These are buffers for screen coordinates, sized to the point count that remains after
        // trimming.
        this.xpi = new int[this.xp.length];
        this.ypi = new int[this.xp.length];

        spacingType = AnnotationUnits.Pixel;
        closed = true;
        setRemovable(false);
        setEditable(false);
        setSolid(solid);
        // This yields an empty handle array, so the marker has no handles to drag.
        makeHandles(false);
    }

    @Override
    public boolean isROI() {
        return false;
    }

    @Override
    public boolean supportsHistogram() {
        return false;
    }

    /**
     * we do not need any handles.
     *
     * @param all ignored
     *
     * @see com.dordarex.jvision.overlay.PolygonOverlay#makeHandles(boolean)
     */
    @Override
    protected final void makeHandles(final boolean all) {
        // Final so that subclasses cannot bring handles back; the constructor depends on this to
        // stay non-editable.
        this.handles = new PresentationHandle[0];
    }

    /**
     * ignore mouse click
     * @param xm number
     * @param ym number
     * @return false
     * @see com.dordarex.jvision.overlay.PolygonOverlay#isHandleClicked(int, int)
     */
    @Override
    protected boolean isHandleClicked(int xm, int ym) {
        return false;
    }

    @Override
    public List<GraphicObject> storeROI() {
        // Gives no graphic objects, so the marker is never stored as an ROI.
        return null;
    }
}
